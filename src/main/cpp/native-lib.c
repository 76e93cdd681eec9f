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

/* Formats a number for SQL (never quoted: it is not text). */
static const char *numeral(double value, char *buf) {
    snprintf(buf, 32, "%.6f", value);
    return buf;
}

/* ---------- 風管尺寸 ---------- */

/* Q in CMH, W, H and D in mm, V in m/s. */
JNIEXPORT jdouble JNICALL
Java_com_fenbezo_mep_Fragment_1duct_1size_1calculation_getDoublevalue(JNIEnv *env, jobject thiz,
        jint mode, jint optionId, jdouble q, jdouble w, jdouble h, jdouble d, jdouble v) {
    double flow = q / 3600.0; /* m³/s */
    switch (mode) {
        case 1: return flow / v / (h / 1000.0) * 1000.0;                 /* width W (mm) */
        case 2: return sqrt(4.0 * flow / v / M_PI) * 1000.0;             /* diameter D (mm) */
        case 3: return flow / (w / 1000.0 * h / 1000.0);                 /* speed V (m/s) */
        case 4: return flow / (M_PI * (d / 1000.0) * (d / 1000.0) / 4.0);  /* speed V (m/s) */
    }
    return 0;
}

/* Rectangular ducts come in 50 mm steps, at most 4 wide to 1 high. */
JNIEXPORT jstring JNICALL
Java_com_fenbezo_mep_Fragment_1duct_1size_1calculation_getSuggest(JNIEnv *env, jobject thiz,
        jdouble w, jdouble ratio, jdouble h) {
    char out[160];
    if (ratio > 4) {
        int height = (int) (ceil(sqrt(w * h / 4.0) / 50.0) * 50);
        int width = (int) (ceil(w * h / height / 50.0) * 50);
        snprintf(out, sizeof out, "寬高比大於4，建議改用 %d x %d mm", width, height);
    } else if (fmod(w, 50.0) > 0.01) {
        snprintf(out, sizeof out, "非標準尺寸，建議選用 W = %d mm", (int) (ceil(w / 50.0) * 50));
    } else {
        snprintf(out, sizeof out, "標準尺寸");
    }
    return (*env)->NewStringUTF(env, out);
}

/* ---------- 通風換氣 ---------- */

/* The airflow (CMH) for a room: mode 1 from width × length, mode 2 from its area. */
JNIEXPORT jdouble JNICALL
Java_com_fenbezo_mep_Fragment_1ventilation_1calculation_getDoublevalue(JNIEnv *env, jobject thiz,
        jint mode, jint funcVal, jdouble width, jdouble length, jdouble area, jdouble height, jdouble airChanges) {
    if (mode == 1) return width * length * height * airChanges;
    if (mode == 2) return area * height * airChanges;
    return 0;
}

/* ---------- 功因改善 ---------- */

JNIEXPORT jdouble JNICALL
Java_com_fenbezo_mep_Fragment_1Power_1factor_1calculation_getDoublevalue(JNIEnv *env, jobject thiz,
        jint calcType, jint calcStep, jdouble previous, jdouble capacity, jdouble systemVoltage,
        jdouble capacitorVoltage, jdouble cosTheta1, jdouble cosTheta2, jdouble stages) {
    if (calcType != 1) return 0;
    switch (calcStep) {
        case 1: return capacity * (tan(acos(cosTheta1)) - tan(acos(cosTheta2)));   /* KVAR at Vsys */
        case 2: return previous * pow(capacitorVoltage / systemVoltage, 2);      /* rating at Vcap */
        case 3: return previous / stages;                                          /* one stage */
    }
    return 0;
}

/* ---------- 百葉通風 ---------- */

JNIEXPORT jstring JNICALL
Java_com_fenbezo_mep_Fragment_1venetian_1ventilation_1calculation_venetian_1ventilation_1calculation_1sql(
        JNIEnv *env, jobject thiz, jint mode, jdouble value, jstring title, jstring arg1, jstring arg2, jstring arg3) {
    char t[256];
    const char *values[] = {text(env, title, t, sizeof t)};
    if (mode == 1)
        return build(env, "SELECT _id, title1, title2, title3, factor FROM venetian_unit WHERE title2 = ?", values);
    return build(env, "SELECT _id, title2 FROM venetian_unit ORDER BY _id", values);
}

/* W, L in m, A in m², rate in %, V in m/s, Q in m³/s. */
JNIEXPORT jdouble JNICALL
Java_com_fenbezo_mep_Fragment_1venetian_1ventilation_1calculation_getDoublevalue(JNIEnv *env, jobject thiz,
        jint type, jint subType, jdouble w, jdouble l, jdouble a, jdouble rate, jdouble v, jdouble q) {
    double net = q / v, gross = net / (rate / 100.0);
    if (type == 1 && subType == 1) return net;
    if (type == 1 && subType == 2) return gross;
    if (type == 2) return gross / w;
    if (type == 3 && subType == 1) return w * l * rate / 100.0 * v * 3600.0;
    if (type == 3 && subType == 2) return a * rate / 100.0 * v * 3600.0;
    return 0;
}

/* ---------- 管徑選用 ---------- */

JNIEXPORT jstring JNICALL
Java_com_fenbezo_mep_Fragment_1pipe_1selection_pipe_1selection_1sql(JNIEnv *env, jobject thiz,
        jint number, jdouble value, jstring item1, jstring item2, jstring item3, jstring item4) {
    char a[256], b[256];
    const char *values[] = {text(env, item1, a, sizeof a), text(env, item2, b, sizeof b)};
    switch (number) {
        case 0: return build(env, "SELECT MIN(_id) AS _id, title2 FROM pipe_selection GROUP BY title2 ORDER BY MIN(_id)", values);
        case 1: return build(env, "SELECT MIN(_id) AS _id, title1 FROM pipe_selection WHERE title2 = ? "
                                  "GROUP BY title1 ORDER BY MIN(_id)", values);
        default: return build(env, "SELECT _id, title3, title4, title5 FROM pipe_selection "
                                   "WHERE title1 = ? AND title2 = ? ORDER BY _id", values);
    }
}

/* ---------- 導線載流 ---------- */

JNIEXPORT jstring JNICALL
Java_com_fenbezo_mep_Fragment_1inquire_1wire_1amp_inquire_1wire_1amp_1sql(JNIEnv *env, jobject thiz,
        jint number, jdouble value, jstring item1, jstring item2, jstring item3, jstring item4) {
    char a[256], b[256], c[256], d[256], factor[32], sql[SQL_MAX];
    const char *values[] = {text(env, item1, a, sizeof a), text(env, item2, b, sizeof b),
                            text(env, item3, c, sizeof c), text(env, item4, d, sizeof d)};
    switch (number) {
        case 0: return build(env, "SELECT MIN(_id) AS _id, title2 FROM wire_amp GROUP BY title2 ORDER BY MIN(_id)", values);
        case 1: return build(env, "SELECT MIN(_id) AS _id, title1 FROM wire_amp WHERE title2 = ? "
                                  "GROUP BY title1 ORDER BY MIN(_id)", values);
        case 2: return build(env, "SELECT MIN(_id) AS _id, title1 FROM wire_temp GROUP BY title1 ORDER BY MIN(_id)", values);
        case 3: return build(env, "SELECT MIN(_id) AS _id, title4 FROM wire_amp WHERE title1 = ? AND title2 = ? "
                                  "GROUP BY title4 ORDER BY MIN(_id)", values);
        case 4: return build(env, "SELECT MIN(_id) AS _id, title5 FROM wire_amp WHERE title1 = ? AND title2 = ? "
                                  "AND title4 = ? GROUP BY title5 ORDER BY MIN(_id)", values);
        case 5:
            /* The table's ampacity, and that times the temperature factor (a bus bar's factor is 0). */
            numeral(value, factor);
            snprintf(sql, sizeof sql, "SELECT _id, title1 || ' ' || title2 AS title1, amp AS title2, "
                     "CASE WHEN %s > 0 THEN ROUND(amp * %s, 1) ELSE amp END AS title3 FROM wire_amp "
                     "WHERE title1 = ? AND title2 = ? AND title4 = ? AND title5 = ?", factor, factor);
            return build(env, sql, values);
        default:
            return build(env, "SELECT _id, title1, rating, factor FROM wire_temp WHERE title1 = ? AND rating = ?", values);
    }
}

/* ---------- 供電: 線路壓降 and 設備計算 ---------- */

/*
 * For a supply (phase, voltage label such as "110/220V", connection): [0] the drop factor,
 * [1] the voltage the drop is measured against, [2] the voltage of the load, [3] its phase factor,
 * [4] phases, [5] neutral conductors, [6] live conductors, [7] earth conductors.
 * Null for a connection it does not know.
 */
static jdoubleArray power_data(JNIEnv *env, jstring phase, jstring voltage, jstring connection) {
    char p[64], v[64], c[64];
    text(env, phase, p, sizeof p);
    text(env, voltage, v, sizeof v);
    text(env, connection, c, sizeof c);
    double low = 0, high = 0;
    int n = sscanf(v, "%lf/%lf", &low, &high);
    if (n < 2) high = low;
    double t, s, load, factor, phases = 1, neutral = 0, live;
    if (strcmp(c, "L－N") == 0) {
        t = 2; s = low; load = low; factor = 1; neutral = 1; live = 2;
    } else if (strcmp(c, "L－L") == 0) {
        t = 2; s = high; load = high; factor = 1; live = 2;
    } else if (strcmp(c, "L－L－N") == 0) {
        t = 1; s = low; load = high; factor = 1; neutral = 1; live = 3;
    } else if (strcmp(c, "L－L－L") == 0) {
        t = sqrt(3); s = high; load = high; factor = sqrt(3); phases = 3; live = 3;
    } else if (strcmp(c, "L－L－L－N") == 0) {
        t = sqrt(3); s = high; load = high; factor = sqrt(3); phases = 3; neutral = 1; live = 4;
    } else {
        return NULL;
    }
    jdouble data[8] = {t, s, load, factor, phases, neutral, live, 1};
    jdoubleArray result = (*env)->NewDoubleArray(env, 8);
    if (result != NULL) (*env)->SetDoubleArrayRegion(env, result, 0, 8, data);
    return result;
}

/* ---------- 線路壓降 ---------- */

JNIEXPORT jdoubleArray JNICALL
Java_com_fenbezo_mep_Fragment_1voltage_1drop_1calculation_find_1power_1data(JNIEnv *env, jobject thiz,
        jstring phase, jstring voltage, jstring connection) {
    return power_data(env, phase, voltage, connection);
}

/* The DC resistance at 20 °C (Ω/km) of copper carried to its 75 °C working temperature. */
JNIEXPORT jdouble JNICALL
Java_com_fenbezo_mep_Fragment_1voltage_1drop_1calculation_find_1rr(JNIEnv *env, jobject thiz, jdouble r20) {
    return r20 * (234.5 + 75) / (234.5 + 20);
}

/* The reactance (Ω/km) for the install choice: in metal conduit, or else open/non-metal. */
JNIEXPORT jdouble JNICALL
Java_com_fenbezo_mep_Fragment_1voltage_1drop_1calculation_find_1xx(JNIEnv *env, jobject thiz,
        jdouble nonMetal, jdouble metal, jstring install) {
    char i[64];
    return strcmp(text(env, install, i, sizeof i), "金屬管") == 0 ? metal : nonMetal;
}

/* i = 1: the drop (V) over M metres; i = 2: the longest run (m) for a drop of P % of s. */
JNIEXPORT jdouble JNICALL
Java_com_fenbezo_mep_Fragment_1voltage_1drop_1calculation_getDoublevalue(JNIEnv *env, jobject thiz,
        jint i, jint j, jdouble pf, jdouble current, jdouble m, jdouble p, jdouble r, jdouble x, jdouble t, jdouble s) {
    double perKm = r * pf + x * sqrt(1 - pf * pf); /* Ω/km */
    if (i == 1) return t * current * m * perKm / 1000.0;
    if (i == 2) return p / 100.0 * s * 1000.0 / (t * current * perKm);
    return 0;
}

JNIEXPORT jstring JNICALL
Java_com_fenbezo_mep_Fragment_1voltage_1drop_1calculation_voltage_1drop_1calculation_1sql(JNIEnv *env, jobject thiz,
        jint i, jdouble v, jstring a, jstring b, jstring c, jstring d) {
    char s1[256], s2[256], s3[256], sql[SQL_MAX];
    const char *first = text(env, a, s1, sizeof s1);
    const char *values[] = {text(env, b, s2, sizeof s2), text(env, c, s3, sizeof s3)};
    const char *args[] = {first, values[0], values[1]};
    /* A table name cannot be a literal: only the two cable tables are taken. */
    const char *table = strcmp(first, "c_Cable") == 0 ? "c_Cable" : "o_Cable";
    switch (i) {
        case 0:
            snprintf(sql, sizeof sql, "SELECT MIN(_id) AS _id, title1 FROM %s GROUP BY title1 ORDER BY MIN(_id)", table);
            return build(env, sql, values);
        case 1:
            snprintf(sql, sizeof sql, "SELECT MIN(_id) AS _id, title2 FROM %s WHERE title1 = ? GROUP BY title2 ORDER BY MIN(_id)", table);
            return build(env, sql, values);
        case 2:
            snprintf(sql, sizeof sql, "SELECT _id, title4 FROM %s WHERE title1 = ? AND title2 = ? ORDER BY _id", table);
            return build(env, sql, values);
        case 3:
            return build(env, "SELECT _id, title1, title2, title3, title4, r, x_nm, x_m FROM o_Cable "
                              "WHERE title1 = ? AND title2 = ? AND title4 = ?", args);
        case 4:
            return build(env, "SELECT COUNT(*) FROM c_Cable WHERE title1 = ? AND title2 = ? AND title4 = ?", args);
        default:
            return build(env, "SELECT _id, title1, title2, title3, title4, r, x_nm, x_m FROM c_Cable "
                              "WHERE title1 = ? AND title2 = ? AND title4 = ?", args);
    }
}

/* ---------- 設備計算 ---------- */

JNIEXPORT jdoubleArray JNICALL
Java_com_fenbezo_mep_Fragment_1device_1current_1calculation_find_1power_1data(JNIEnv *env, jobject thiz,
        jstring phase, jstring voltage, jstring connection) {
    return power_data(env, phase, voltage, connection);
}

/* The load current (A): KW with cosθ, HP (746 W) with cosθ and efficiency, KVAR of capacitors. */
JNIEXPORT jdouble JNICALL
Java_com_fenbezo_mep_Fragment_1device_1current_1calculation_getDoublevalue(JNIEnv *env, jobject thiz,
        jint i, jstring phase, jstring volt, jstring coil, jstring unit, jdouble load, jdouble factor,
        jdouble powerFactor, jdouble efficiency, jdouble phaseFactor, jdouble voltage) {
    char u[32];
    text(env, unit, u, sizeof u);
    if (strcmp(u, "KW") == 0) return load * 1000.0 / (phaseFactor * voltage * powerFactor);
    if (strcmp(u, "HP") == 0) return load * 746.0 / (phaseFactor * voltage * powerFactor * efficiency);
    if (strcmp(u, "KVAR") == 0) return load * 1000.0 / (phaseFactor * voltage);
    return 0;
}

/* The derating key of a conduit kind. */
JNIEXPORT jstring JNICALL
Java_com_fenbezo_mep_Fragment_1device_1current_1calculation_pipe_1type(JNIEnv *env, jobject thiz, jstring position) {
    char p[256];
    return (*env)->NewStringUTF(env, strstr(text(env, position, p, sizeof p), "金屬") != NULL ? "金屬管" : "非金屬管");
}

/* The share of a conduit's area that n conductors may fill. */
JNIEXPORT jdouble JNICALL
Java_com_fenbezo_mep_Fragment_1device_1current_1calculation_find_1LPx(JNIEnv *env, jobject thiz, jdouble n) {
    if (n <= 1) return 0.53;
    if (n <= 2) return 0.31;
    return 0.40;
}

JNIEXPORT jstring JNICALL
Java_com_fenbezo_mep_Fragment_1device_1current_1calculation_device_1current_1calculation_1sql(JNIEnv *env,
        jobject thiz, jint x, jint pxi, jdouble p, jdouble s, jstring title1, jstring title2, jstring title3, jstring title4) {
    char a[256], b[256], c[256], bars[32], np[32], ns[32], sql[SQL_MAX];
    const char *values[] = {text(env, title1, a, sizeof a), text(env, title2, b, sizeof b), text(env, title3, c, sizeof c)};
    numeral(p, np);
    numeral(s, ns);
    switch (x) {
        case 0: return build(env, "SELECT MIN(_id) AS _id, title1 FROM device_wire GROUP BY title1 ORDER BY MIN(_id)", values);
        case 1: return build(env, "SELECT MIN(_id) AS _id, title2 FROM device_wire WHERE title1 = ? "
                                  "GROUP BY title2 ORDER BY MIN(_id)", values);
        case 2: return build(env, "SELECT title2 AS _id FROM conduit GROUP BY title2 ORDER BY MIN(_id)", values);
        case 3:
            snprintf(sql, sizeof sql, "SELECT MIN(_id) AS _id, title1 FROM breaker WHERE CAST(title1 AS REAL) >= %s "
                     "GROUP BY title1 ORDER BY CAST(title1 AS REAL)", np);
            return build(env, sql, values);
        case 4: return build(env, "SELECT _id, title2 AS title1 FROM breaker WHERE title1 = ? ORDER BY _id", values);
        case 5: return build(env, "SELECT _id, title2 FROM earth WHERE max_rating >= CAST(? AS REAL) ORDER BY max_rating", values);
        case 6: return build(env, "SELECT _id, title2, max_rating, area FROM earth WHERE title2 = ?", values);
        case 7: {
            /* Bus bars: the sizes whose pxi bars a phase carry p. */
            snprintf(bars, sizeof bars, "%dψ", pxi);
            const char *busValues[] = {values[0], bars};
            snprintf(sql, sizeof sql, "SELECT _id, title3 FROM device_wire WHERE title1 = ? AND title2 = ? "
                     "AND amp >= %s ORDER BY amp", np);
            return build(env, sql, busValues);
        }
        case 8: {
            /* Wires whose ampacity, derated for p conductors in the conduit (key title1), reaches s. */
            const char *wireValues[] = {values[1], values[0]};
            snprintf(sql, sizeof sql, "SELECT MIN(w._id) AS _id, w.title3 FROM device_wire w, derate d "
                     "WHERE w.title1 = ? AND d.pipe = ? AND %s BETWEEN d.n_from AND d.n_to AND w.amp * d.factor >= %s "
                     "GROUP BY w.title3 ORDER BY MIN(w.amp)", np, ns);
            return build(env, sql, wireValues);
        }
        case 9: return build(env, "SELECT _id, title1, title2, area, title3, amp FROM device_wire "
                                  "WHERE title1 = ? AND title2 = ? AND title3 = ?", values);
        default:
            /* Conduits of kind title1 whose inner area reaches p. */
            snprintf(sql, sizeof sql, "SELECT _id, size AS title2 FROM conduit WHERE title2 = ? "
                     "AND 3.1416 / 4 * inner_d * inner_d >= %s ORDER BY inner_d", np);
            return build(env, sql, values);
    }
}
