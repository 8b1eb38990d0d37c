/*
 * Stand-in for the native cloud-phone player library libredfinger2.0 (the natives of
 * com.gc.new_brivitor.NewPlayer). The real library streams a cloud phone's screen from the
 * provider's video servers; that device and renderer are not rebuilt here. This plain stand-in
 * keeps the login data and the last pad list, answers play() with 8192 for a pad of that list
 * (8193 otherwise), then from its own thread sends the video size event and frames of one plain
 * colour, which changes with every touch or key event it receives, until stop(). The network
 * checks (connectControlTest, telnet) make a real TCP connection.
 * When the list names a control node for the pad (controlCode -> controlList), play() first opens a
 * session there as the real player does (line protocol of stubs/backend/BackendPlay.java: "PLAY pad
 * userId session" -> "OK seconds" | "EXPIRED" | "DENIED"): a node that does not answer gives 8197,
 * DENIED gives 8193, EXPIRED gives 8192 and then the session-expired event (0x2400). A session sends
 * "entering control" (0x4411, 1), then each second the delay of a PING on the node (0x4417, ms); a
 * lost node ends it with 0x8400 (0x3004), and the end of the control time with 0x3404 (0).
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
#include <sys/time.h>
#include <time.h>

#define PLAY_OK 8192
#define PAD_NOT_FOUND 8193
#define CANNOT_CONNECT 8197
#define EVENT_VIDEO_SIZE 0x5410
#define EVENT_VIDEO_DATA 0x5411
#define EVENT_SESSION_EXPIRED 0x2400
#define EVENT_CONTROL_OK 0x4411
#define EVENT_CONTROL_DELAY 0x4417
#define EVENT_TIME_LIMITED 0x3404
#define EVENT_PLAY_FAILED 0x8400
#define CHECK_HOST_FAILED 0x3002
#define CHECK_CONNECT_FAILED 0x3004
#define FRAME_W 720
#define FRAME_H 1280
#define MAX_SESSIONS 4

typedef struct {
    char pad[128];
    jobject player;          /* global ref to the NewPlayer whose play() was called */
    volatile int running;
    volatile int done;       /* the stream thread has ended by itself */
    int node;                /* socket of the control session, or -1 */
    int expired;
    long seconds;            /* control time left, -1 when unknown */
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


/* ---- a small reader of the pad-list JSON (fastjson keeps no key order) ---- */

static const char *ws(const char *p) {
    while (*p == ' ' || *p == '\n' || *p == '\r' || *p == '\t') p++;
    return p;
}

static const char *skip_value(const char *p) {
    p = ws(p);
    if (*p == '"') {
        for (p++; *p && *p != '"'; p++) if (*p == '\\' && p[1]) p++;
        return *p ? p + 1 : p;
    }
    if (*p == '{' || *p == '[') {
        char open = *p, close = open == '{' ? '}' : ']';
        int depth = 0;
        for (; *p; p++) {
            if (*p == '"') { p = skip_value(p) - 1; continue; }
            if (*p == open) depth++;
            else if (*p == close && --depth == 0) return p + 1;
        }
        return p;
    }
    while (*p && *p != ',' && *p != '}' && *p != ']') p++;
    return p;
}

/* The value of key in the object at p, or NULL. */
static const char *member(const char *p, const char *key) {
    if (p == NULL || *(p = ws(p)) != '{') return NULL;
    size_t n = strlen(key);
    p = ws(p + 1);
    while (*p == '"') {
        int match = strncmp(p + 1, key, n) == 0 && p[n + 1] == '"';
        p = ws(skip_value(p));
        if (*p != ':') return NULL;
        p = ws(p + 1);
        if (match) return p;
        p = ws(skip_value(p));
        if (*p != ',') return NULL;
        p = ws(p + 1);
    }
    return NULL;
}

/* The element of the array at p whose field key is the string value, or NULL. */
static const char *element(const char *p, const char *key, const char *value) {
    if (p == NULL || *(p = ws(p)) != '[') return NULL;
    size_t n = strlen(value);
    for (p = ws(p + 1); *p == '{'; p = ws(p + 1)) {
        const char *v = member(p, key);
        if (v != NULL && *v == '"' && strncmp(v + 1, value, n) == 0 && v[n + 1] == '"') return p;
        p = ws(skip_value(p));
        if (*p != ',') break;
    }
    return NULL;
}

static void json_string(const char *v, char *dst, size_t n) {
    dst[0] = 0;
    if (v == NULL || *v != '"') return;
    const char *end = strchr(v + 1, '"');
    if (end == NULL) return;
    snprintf(dst, n, "%.*s", (int) (end - v - 1), v + 1);
}

/* -1: the pad is not in the list; 0: no control node for it; 1: host and port filled. */
static int control_node(const char *pad, char *host, size_t n, int *port) {
    const char *info = member(pad_list, "resultInfo");
    const char *p = element(member(info, "padList"), "padCode", pad);
    if (p == NULL) return -1;
    char code[128];
    json_string(member(p, "controlCode"), code, sizeof code);
    const char *c = code[0] ? element(member(info, "controlList"), "controlCode", code) : NULL;
    const char *list = c ? ws(member(c, "controlInfoList") ? member(c, "controlInfoList") : "") : "";
    if (*list != '[' || *(list = ws(list + 1)) != '{') return 0;
    json_string(member(list, "controlIp"), host, n);
    const char *v = member(list, "controlPort");
    *port = v ? atoi(v) : 0;
    return host[0] != 0;
}

/* Real TCP connection with a 3 s limit: the socket (blocking, 3 s read limit), or -1. */
static int tcp_open(const char *name, int port, int *error) {
    char service[16];
    snprintf(service, sizeof service, "%d", port);
    struct addrinfo hints = {0}, *res;
    hints.ai_socktype = SOCK_STREAM;
    *error = CHECK_HOST_FAILED;
    if (name[0] == 0 || getaddrinfo(name, service, &hints, &res) != 0) return -1;
    *error = CHECK_CONNECT_FAILED;
    int fd = socket(res->ai_family, SOCK_STREAM, 0), ok = 0;
    if (fd >= 0) {
        fcntl(fd, F_SETFL, O_NONBLOCK);
        int rc = connect(fd, res->ai_addr, res->ai_addrlen);
        if (rc == 0) ok = 1;
        else if (errno == EINPROGRESS) {
            struct pollfd p = {fd, POLLOUT, 0};
            int err = 0;
            socklen_t l = sizeof err;
            ok = poll(&p, 1, 3000) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &l) == 0 && err == 0;
        }
        if (ok) {
            fcntl(fd, F_SETFL, 0);
            struct timeval t = {3, 0};
            setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &t, sizeof t);
        } else {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(res);
    return fd;
}

/* Sends one line to the node and reads its one-line answer; 0 on success. */
static int node_ask(int fd, const char *line, char *answer, size_t n) {
    size_t len = strlen(line), got = 0;
    if (send(fd, line, len, MSG_NOSIGNAL) != (ssize_t) len) return -1;
    while (got + 1 < n) {
        ssize_t r = recv(fd, answer + got, 1, 0);
        if (r <= 0) return -1;
        if (answer[got] == '\n') break;
        got++;
    }
    answer[got] = 0;
    return 0;
}

static long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000L + t.tv_nsec / 1000000L;
}

static void *stream(void *arg) {
    session_t *s = arg;
    JNIEnv *env;
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != 0) return NULL;
    jclass cls = (*env)->GetObjectClass(env, s->player);
    jmethodID onII = (*env)->GetMethodID(env, cls, "onEventII", "(III)V");
    jmethodID onPI = (*env)->GetMethodID(env, cls, "onEventPI", "(ILjava/nio/ByteBuffer;I)V");
    if (s->expired) {
        (*env)->CallVoidMethod(env, s->player, onII, EVENT_SESSION_EXPIRED, 0, 0);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        s->done = 1;
        (*vm)->DetachCurrentThread(vm);
        return NULL;
    }
    size_t len = (size_t) FRAME_W * FRAME_H * 4;
    unsigned char *pixels = malloc(len);
    jobject buffer = (*env)->NewDirectByteBuffer(env, pixels, (jlong) len);
    (*env)->CallVoidMethod(env, s->player, onII, EVENT_VIDEO_SIZE, FRAME_W, FRAME_H);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (s->node >= 0) {
        (*env)->CallVoidMethod(env, s->player, onII, EVENT_CONTROL_OK, 1, 0);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    long start = now_ms();
    for (int frame = 0; s->running; frame++) {
        unsigned int c = s->colour;
        /* ARGB ints as the frame bitmap reads them from a big-endian buffer. */
        unsigned char px[4] = {c >> 24, (c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF};
        for (size_t i = 0; i < len; i += 4) memcpy(pixels + i, px, 4);
        (*env)->CallVoidMethod(env, s->player, onPI, EVENT_VIDEO_DATA, buffer, (jint) len);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        if (s->node >= 0 && frame % 5 == 4) {
            char answer[64];
            long sent = now_ms();
            int event = 0, p1 = 0;
            if (node_ask(s->node, "PING\n", answer, sizeof answer) != 0 || strcmp(answer, "PONG") != 0) {
                event = EVENT_PLAY_FAILED;
                p1 = CHECK_CONNECT_FAILED;
            } else if (s->seconds >= 0 && now_ms() - start >= s->seconds * 1000L) {
                event = EVENT_TIME_LIMITED;
            } else {
                (*env)->CallVoidMethod(env, s->player, onII, EVENT_CONTROL_DELAY, (jint) (now_ms() - sent), 0);
                if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
            }
            if (event != 0) {
                (*env)->CallVoidMethod(env, s->player, onII, event, p1, 0);
                if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
                break;
            }
        }
        usleep(200 * 1000);
    }
    s->done = 1;
    (*env)->DeleteLocalRef(env, buffer);
    free(pixels);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void stop_session(JNIEnv *env, session_t *s) {
    s->running = 0;
    pthread_join(s->thread, NULL);
    if (s->node >= 0) close(s->node);
    s->node = -1;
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
    char pad[128], host[256], line[800];
    int port = 0, fd = -1, error;
    copy_string(env, id, pad, sizeof pad);
    pthread_mutex_lock(&lock);
    int found = pad[0] && pad_list != NULL ? control_node(pad, host, sizeof host, &port) : -1;
    snprintf(line, sizeof line, "PLAY %s %d %s\n", pad, user_id, user_token[0] ? user_token : "-");
    session_t *s = found >= 0 ? find_session(pad) : NULL;
    pthread_mutex_unlock(&lock);
    if (found < 0) return PAD_NOT_FOUND;
    if (s != NULL) stop_session(env, s);
    int expired = 0;
    long seconds = -1;
    if (found == 1) {
        char answer[64];
        if ((fd = tcp_open(host, port, &error)) < 0) return CANNOT_CONNECT;
        if (node_ask(fd, line, answer, sizeof answer) != 0) {
            close(fd);
            return CANNOT_CONNECT;
        }
        if (strncmp(answer, "OK ", 3) == 0) seconds = atol(answer + 3);
        else if (strcmp(answer, "EXPIRED") == 0) expired = 1;
        else {
            close(fd);
            return PAD_NOT_FOUND;
        }
    }
    pthread_mutex_lock(&lock);
    s = NULL;
    for (int i = 0; i < MAX_SESSIONS && s == NULL; i++)
        if (sessions[i].player == NULL) s = &sessions[i];
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < MAX_SESSIONS && s == NULL; i++)
        if (sessions[i].done) {       /* a session that ended by itself and was never stopped */
            s = &sessions[i];
            stop_session(env, s);
        }
    if (s == NULL) {
        if (fd >= 0) close(fd);
        return CANNOT_CONNECT;
    }
    snprintf(s->pad, sizeof s->pad, "%s", pad);
    s->node = fd;
    s->expired = expired;
    s->seconds = seconds;
    s->done = 0;
    s->colour = palette[0];
    s->running = 1;
    s->player = (*env)->NewGlobalRef(env, self);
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
    char name[256];
    int error;
    copy_string(env, host, name, sizeof name);
    int fd = tcp_open(name, (int) port, &error);
    if (fd < 0) return error;
    close(fd);
    return 0;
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
