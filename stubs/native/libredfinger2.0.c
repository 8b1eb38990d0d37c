/*
 * Stand-in for the native cloud-phone player library libredfinger2.0 (the natives of
 * com.gc.new_brivitor.NewPlayer). The real library streams a cloud phone's screen from the
 * provider's video servers; that device and renderer are not rebuilt here. This plain stand-in
 * keeps the login data and the last pad list, answers play() with 8192 for a pad of that list
 * (8193 otherwise), then from its own thread sends the video size event and frames of one plain
 * colour, which changes with every touch or key event it receives, until stop(). The network
 * checks (connectControlTest, telnet) make a real TCP connection.
 * Built by build/android.sh with the machine's gcc into target/native.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <unistd.h>
#include <netdb.h>
#include <fcntl.h>
#include <errno.h>
#include <poll.h>
#include <sys/socket.h>

#define PLAY_OK 8192
#define PAD_NOT_FOUND 8193
#define CANNOT_CONNECT 8197
#define EVENT_VIDEO_SIZE 0x5410
#define EVENT_VIDEO_DATA 0x5411
#define CHECK_HOST_FAILED 0x3002
#define CHECK_CONNECT_FAILED 0x3004
#define FRAME_W 720
#define FRAME_H 1280
#define MAX_SESSIONS 4

typedef struct {
    char pad[128];
    jobject player;          /* global ref to the NewPlayer whose play() was called */
    volatile int running;
    volatile unsigned int colour;
    pthread_t thread;
} session_t;

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *pad_list;       /* last JSON given to updatePadList */
static char user_name[256], user_token[256];
static int user_id;
static session_t sessions[MAX_SESSIONS];
static const unsigned int palette[] = {0xFF1565C0u, 0xFF2E7D32u, 0xFFC62828u, 0xFFF9A825u, 0xFF6A1B9Au};

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

static void copy_string(JNIEnv *env, jstring s, char *dst, size_t n) {
    dst[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(dst, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static session_t *find_session(const char *pad) {
    for (int i = 0; i < MAX_SESSIONS; i++)
        if (sessions[i].player != NULL && strcmp(sessions[i].pad, pad) == 0) return &sessions[i];
    return NULL;
}


static void *stream(void *arg) {
    session_t *s = arg;
    JNIEnv *env;
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != 0) return NULL;
    jclass cls = (*env)->GetObjectClass(env, s->player);
    jmethodID onII = (*env)->GetMethodID(env, cls, "onEventII", "(III)V");
    jmethodID onPI = (*env)->GetMethodID(env, cls, "onEventPI", "(ILjava/nio/ByteBuffer;I)V");
    size_t len = (size_t) FRAME_W * FRAME_H * 4;
    unsigned char *pixels = malloc(len);
    jobject buffer = (*env)->NewDirectByteBuffer(env, pixels, (jlong) len);
    (*env)->CallVoidMethod(env, s->player, onII, EVENT_VIDEO_SIZE, FRAME_W, FRAME_H);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    while (s->running) {
        unsigned int c = s->colour;
        /* ARGB ints as the frame bitmap reads them from a big-endian buffer. */
        unsigned char px[4] = {c >> 24, (c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF};
        for (size_t i = 0; i < len; i += 4) memcpy(pixels + i, px, 4);
        (*env)->CallVoidMethod(env, s->player, onPI, EVENT_VIDEO_DATA, buffer, (jint) len);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        usleep(200 * 1000);
    }
    (*env)->DeleteLocalRef(env, buffer);
    free(pixels);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void stop_session(JNIEnv *env, session_t *s) {
    s->running = 0;
    pthread_join(s->thread, NULL);
    (*env)->DeleteGlobalRef(env, s->player);
    s->player = NULL;
}

JNIEXPORT void JNICALL Java_com_gc_new_1brivitor_NewPlayer_onInit(JNIEnv *env, jclass c, jstring name, jstring token) {
    pthread_mutex_lock(&lock);
    copy_string(env, name, user_name, sizeof user_name);
    copy_string(env, token, user_token, sizeof user_token);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_gc_new_1brivitor_NewPlayer_updateLoginData(JNIEnv *env, jclass c, jint id, jstring name, jstring token) {
    pthread_mutex_lock(&lock);
    user_id = id;
    copy_string(env, name, user_name, sizeof user_name);
    copy_string(env, token, user_token, sizeof user_token);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_gc_new_1brivitor_NewPlayer_showLog(JNIEnv *env, jclass c, jstring s) {
}

JNIEXPORT jint JNICALL Java_com_gc_new_1brivitor_NewPlayer_updatePadList(JNIEnv *env, jclass c, jstring json) {
    if (json == NULL) return -1;
    const char *text = (*env)->GetStringUTFChars(env, json, NULL);
    pthread_mutex_lock(&lock);
    free(pad_list);
    pad_list = strdup(text);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, json, text);
    return 0;
}

JNIEXPORT void JNICALL Java_com_gc_new_1brivitor_NewPlayer_setupPlay(JNIEnv *env, jobject self, jstring id, jint quality, jint automatic) {
}

JNIEXPORT void JNICALL Java_com_gc_new_1brivitor_NewPlayer_setPlayType(JNIEnv *env, jobject self, jstring id, jint type) {
}

JNIEXPORT jint JNICALL Java_com_gc_new_1brivitor_NewPlayer_play(JNIEnv *env, jobject self, jstring id, jstring url,
        jint audioMax, jint videoMax, jint playType, jint flags, jboolean is20) {
    char pad[128], key[160];
    copy_string(env, id, pad, sizeof pad);
    snprintf(key, sizeof key, "\"padCode\":\"%s\"", pad);
    pthread_mutex_lock(&lock);
    int known = pad[0] && pad_list != NULL && strstr(pad_list, key) != NULL;
    session_t *s = known ? find_session(pad) : NULL;
    pthread_mutex_unlock(&lock);
    if (!known) return PAD_NOT_FOUND;
    if (s != NULL) stop_session(env, s);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_SESSIONS && s == NULL; i++)
        if (sessions[i].player == NULL) s = &sessions[i];
    pthread_mutex_unlock(&lock);
    if (s == NULL) return CANNOT_CONNECT;
    snprintf(s->pad, sizeof s->pad, "%s", pad);
    s->player = (*env)->NewGlobalRef(env, self);
    s->colour = palette[0];
    s->running = 1;
    pthread_create(&s->thread, NULL, stream, s);
    return PLAY_OK;
}

JNIEXPORT void JNICALL Java_com_gc_new_1brivitor_NewPlayer_stop(JNIEnv *env, jobject self, jstring id) {
    char pad[128];
    copy_string(env, id, pad, sizeof pad);
    pthread_mutex_lock(&lock);
    session_t *s = find_session(pad);
    pthread_mutex_unlock(&lock);
    if (s != NULL) stop_session(env, s);
}

static void next_colour(JNIEnv *env, jstring id) {
    char pad[128];
    copy_string(env, id, pad, sizeof pad);
    pthread_mutex_lock(&lock);
    session_t *s = find_session(pad);
    if (s != NULL) {
        unsigned int n = sizeof palette / sizeof palette[0], i = 0;
        while (i < n && palette[i] != s->colour) i++;
        s->colour = palette[(i + 1) % n];
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_gc_new_1brivitor_NewPlayer_sendPadTouchEvent(JNIEnv *env, jobject self, jstring id, jint type,
        jint count, jintArray xs, jintArray ys, jfloatArray qs) {
    next_colour(env, id);
}

JNIEXPORT void JNICALL Java_com_gc_new_1brivitor_NewPlayer_sendKeyEvent(JNIEnv *env, jobject self, jstring id, jint flags, jint code) {
    next_colour(env, id);
}

JNIEXPORT void JNICALL Java_com_gc_new_1brivitor_NewPlayer_sendCharEvent(JNIEnv *env, jobject self, jstring id, jint key, jstring ch, jint code) {
    next_colour(env, id);
}

JNIEXPORT void JNICALL Java_com_gc_new_1brivitor_NewPlayer_RequestControlGrant(JNIEnv *env, jobject self, jstring id, jboolean show) {
}

/* Real TCP connection with a 3 s limit: 0 when connected, else a check-failure code. */
static jint tcp_check(JNIEnv *env, jstring host, jint port) {
    char name[256], service[16];
    copy_string(env, host, name, sizeof name);
    snprintf(service, sizeof service, "%d", (int) port);
    struct addrinfo hints = {0}, *res;
    hints.ai_socktype = SOCK_STREAM;
    if (name[0] == 0 || getaddrinfo(name, service, &hints, &res) != 0) return CHECK_HOST_FAILED;
    jint result = CHECK_CONNECT_FAILED;
    int fd = socket(res->ai_family, SOCK_STREAM, 0);
    if (fd >= 0) {
        fcntl(fd, F_SETFL, O_NONBLOCK);
        int rc = connect(fd, res->ai_addr, res->ai_addrlen);
        if (rc == 0) result = 0;
        else if (errno == EINPROGRESS) {
            struct pollfd p = {fd, POLLOUT, 0};
            int err = 0;
            socklen_t l = sizeof err;
            if (poll(&p, 1, 3000) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &l) == 0 && err == 0) result = 0;
        }
        close(fd);
    }
    freeaddrinfo(res);
    return result;
}

JNIEXPORT jint JNICALL Java_com_gc_new_1brivitor_NewPlayer_connectControlTest(JNIEnv *env, jclass c, jstring host, jint port) {
    return tcp_check(env, host, port);
}

JNIEXPORT jint JNICALL Java_com_gc_new_1brivitor_NewPlayer_telnet(JNIEnv *env, jclass c, jstring host, jint port) {
    return tcp_check(env, host, port);
}

JNIEXPORT jstring JNICALL Java_com_gc_new_1brivitor_NewPlayer_getErrMsg(JNIEnv *env, jclass c, jint code) {
    char text[32];
    snprintf(text, sizeof text, "error %d", (int) code);
    return (*env)->NewStringUTF(env, text);
}
