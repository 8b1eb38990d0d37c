package brivitor.netlibrary.app.config;

/**
 * Base of the app's file-path configuration (com.brivitor.global.config.FileConfig), which
 * declares the folders and file names itself.
 */
public class FileConfig {
}
