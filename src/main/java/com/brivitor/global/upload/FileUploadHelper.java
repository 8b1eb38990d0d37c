/*
 * Declares an empty class with no members.
 */
package com.brivitor.global.upload;

public class FileUploadHelper {
}
