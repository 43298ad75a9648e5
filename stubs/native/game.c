/*
 * Stand-in for the game engine's native side: the cocos2d-x game library "MyGame" that
 * org.cocos2dx.cpp.Game drives through its native methods initiate, load and go.
 * Nothing is drawn. load() keeps the games and reports them loaded (Game.sendLoaded); go() "plays"
 * every loaded game at once: for each it reports an event {name: {id, metrics}} (Game.sendEvent),
 * then the whole result {name: {id, metrics}} once (Game.onResult, or the callback named in
 * initiate). The metrics are Integers computed from each game's own fields: its id and
 * gameDurationInSeconds = 10 + id % 50. A player whose games take longer than the zombie time
 * (load's params "zombieTime", seconds) counts as gone: the result is then the empty map.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jobject games;                  /* global ref to the ArrayList of games (HashMaps) */
static char result_method[64] = "onResult";
static int zombie_time = 600;          /* seconds, from load's params */

static jobject new_map(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "java/util/HashMap");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static void put(JNIEnv *env, jobject map, const char *key, jobject value) {
    jclass cls = (*env)->FindClass(env, "java/util/HashMap");
    jmethodID m = (*env)->GetMethodID(env, cls, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jstring k = (*env)->NewStringUTF(env, key);
    (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, map, m, k, value));
    (*env)->DeleteLocalRef(env, k);
}

static jobject integer(JNIEnv *env, jint value) {
    jclass cls = (*env)->FindClass(env, "java/lang/Integer");
    return (*env)->CallStaticObjectMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "valueOf", "(I)Ljava/lang/Integer;"), value);
}

/* map.get(key).toString() copied into buf; buf is left empty when the value is missing */
static void get_string(JNIEnv *env, jobject map, const char *key, char *buf, size_t size) {
    jclass cls = (*env)->FindClass(env, "java/util/Map");
    jstring k = (*env)->NewStringUTF(env, key);
    jobject value = (*env)->CallObjectMethod(env, map,
            (*env)->GetMethodID(env, cls, "get", "(Ljava/lang/Object;)Ljava/lang/Object;"), k);
    buf[0] = '\0';
    if (value != NULL) {
        jclass object = (*env)->FindClass(env, "java/lang/Object");
        jstring text = (*env)->CallObjectMethod(env, value,
                (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;"));
        const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
        snprintf(buf, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, text, chars);
        (*env)->DeleteLocalRef(env, text);
        (*env)->DeleteLocalRef(env, value);
    }
    (*env)->DeleteLocalRef(env, k);
}

/* calls game.<name>(HashMap) */
static void call_back(JNIEnv *env, jobject game, const char *name, jobject map) {
    jclass cls = (*env)->GetObjectClass(env, game);
    (*env)->CallVoidMethod(env, game, (*env)->GetMethodID(env, cls, name, "(Ljava/util/HashMap;)V"), map);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_Game_initiate(JNIEnv *env, jobject thiz, jstring onResult, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, onResult, NULL);
    snprintf(result_method, sizeof(result_method), "%s", name);
    (*env)->ReleaseStringUTFChars(env, onResult, name);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_Game_load(JNIEnv *env, jobject thiz, jobject list, jobject params) {
    jobject loaded = new_map(env);
    char zombie[32];
    get_string(env, params, "zombieTime", zombie, sizeof(zombie));
    zombie_time = zombie[0] != '\0' ? atoi(zombie) : 600;
    if (games != NULL) {
        (*env)->DeleteGlobalRef(env, games);
    }
    games = list != NULL ? (*env)->NewGlobalRef(env, list) : NULL;
    call_back(env, thiz, "sendLoaded", loaded);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_Game_go(JNIEnv *env, jobject thiz, jobject ready) {
    jclass list = (*env)->FindClass(env, "java/util/List");
    jmethodID get = (*env)->GetMethodID(env, list, "get", "(I)Ljava/lang/Object;");
    jint count = games != NULL ? (*env)->CallIntMethod(env, games, (*env)->GetMethodID(env, list, "size", "()I")) : 0;
    jobject result = new_map(env);
    jint i;
    int played = 0;
    char name[256], id_text[32];

    for (i = 0; i < count; i++) {
        jobject game, metrics, event;
        int id;

        (*env)->PushLocalFrame(env, 32);
        game = (*env)->CallObjectMethod(env, games, get, i);
        metrics = new_map(env);
        event = new_map(env);

        get_string(env, game, "name", name, sizeof(name));
        if (name[0] == '\0') {
            snprintf(name, sizeof(name), "game%d", (int) i);
        }
        get_string(env, game, "id", id_text, sizeof(id_text));
        id = atoi(id_text);

        put(env, metrics, "id", integer(env, id));
        put(env, metrics, "gameDurationInSeconds", integer(env, 10 + abs(id) % 50));

        put(env, event, name, metrics);
        call_back(env, thiz, "sendEvent", event);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->PopLocalFrame(env, NULL);
            return;
        }
        put(env, result, name, metrics);
        (*env)->PopLocalFrame(env, NULL);
        played += 10 + abs(id) % 50;
    }
    if (played > zombie_time) {
        result = new_map(env);
    }
    call_back(env, thiz, result_method, result);
}
