/*
 * native-lib: the disclaimer text, the database password, the calculators' formulas and the SQL
 * that the screens run on db1. Every jstring may arrive as null and is then read as "".
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SQL_MAX 4096

/* Reads a jstring into buf (UTF-8); null or failure gives "". */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size) {
    buf[0] = '\0';
    if (s == NULL) return buf;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL) return buf;
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

/* Appends value to sql as an SQL literal, its quotes doubled. */
static void quote(char *sql, const char *value) {
    size_t n = strlen(sql);
    if (n + 3 >= SQL_MAX) return;
    sql[n++] = '\'';
    for (const char *p = value; *p && n + 3 < SQL_MAX; p++) {
        if (*p == '\'') sql[n++] = '\'';
        sql[n++] = *p;
    }
    sql[n++] = '\'';
    sql[n] = '\0';
}

/* Builds SQL from a template in which each ? takes the next value as a quoted literal. */
static jstring build(JNIEnv *env, const char *template, const char *values[]) {
    char sql[SQL_MAX] = "";
    int next = 0;
    for (const char *p = template; *p; p++) {
        if (*p == '?') {
            quote(sql, values[next++]);
        } else {
            size_t n = strlen(sql);
            if (n + 1 < SQL_MAX) { sql[n] = *p; sql[n + 1] = '\0'; }
        }
    }
    return (*env)->NewStringUTF(env, sql);
}

JNIEXPORT jstring JNICALL
Java_com_fenbezo_mep_MainActivity_dialog_1disclaimer_1txt(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
        "本程式所提供之計算結果與資料表僅供設計與施工之參考，"
        "實際選用仍應依現行法規、屋內線路裝置規則及設備製造商之規範，並由合格之專業人員確認。\n\n"
        "使用者應自行核對輸入參數與計算結果，"
        "因使用本程式所產生之任何直接或間接損失，開發者不負任何責任。\n\n"
        "按下「同意」即表示您已閱讀並同意上述聲明。");
}

/* The database password: an FNV-1a hash of the two signature keys and the path, in hex. */
JNIEXPORT jstring JNICALL
Java_com_fenbezo_mep_DBManager_stringFromJNI(JNIEnv *env, jobject thiz, jobject context,
                                             jstring packageKey, jstring key, jstring path) {
    char a[256], b[256], c[1024];
    const char *parts[3] = {text(env, packageKey, a, sizeof a), text(env, key, b, sizeof b),
                            text(env, path, c, sizeof c)};
    unsigned long long hash = 1469598103934665603ULL;
    for (int i = 0; i < 3; i++) {
        for (const char *p = parts[i]; *p; p++) {
            hash ^= (unsigned char) *p;
            hash *= 1099511628211ULL;
        }
        hash ^= ':';
        hash *= 1099511628211ULL;
    }
    char out[17];
    snprintf(out, sizeof out, "%016llx", hash);
    return (*env)->NewStringUTF(env, out);
}
