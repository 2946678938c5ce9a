/* Stand-in for the native library "AESUtils" behind com.hikvision.encryptelibrary.AESUtils:
 * AES (128/192/256 by key length) in ECB mode with zero padding, written from its Java callers. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static uint8_t sbox[256], inv_sbox[256];

static uint8_t xtime(uint8_t x) { return (uint8_t)((x << 1) ^ ((x & 0x80) ? 0x1b : 0)); }

static uint8_t gmul(uint8_t a, uint8_t b) {
    uint8_t p = 0;
    while (b) {
        if (b & 1) p ^= a;
        a = xtime(a);
        b >>= 1;
    }
    return p;
}

static void init_tables(void) {
    for (int i = 0; i < 256; i++) {
        uint8_t inv = 0;
        if (i) for (int j = 1; j < 256; j++) if (gmul((uint8_t)i, (uint8_t)j) == 1) { inv = (uint8_t)j; break; }
        uint8_t s = inv, x = inv;
        for (int k = 0; k < 4; k++) { x = (uint8_t)((x << 1) | (x >> 7)); s ^= x; }
        s ^= 0x63;
        sbox[i] = s;
        inv_sbox[s] = (uint8_t)i;
    }
}

/* The S-boxes are built once, when the library is loaded. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void)vm; (void)reserved;
    init_tables();
    return JNI_VERSION_1_6;
}

/* Expands a 16/24/32-byte key into (rounds + 1) round keys; returns the number of rounds. */
static int expand_key(const uint8_t *key, int keylen, uint8_t *w) {
    int nk = keylen / 4, nr = nk + 6, total = 4 * (nr + 1);
    uint8_t rcon = 1;
    memcpy(w, key, (size_t)keylen);
    for (int i = nk; i < total; i++) {
        uint8_t t[4];
        memcpy(t, w + 4 * (i - 1), 4);
        if (i % nk == 0) {
            uint8_t t0 = t[0];
            t[0] = (uint8_t)(sbox[t[1]] ^ rcon); t[1] = sbox[t[2]]; t[2] = sbox[t[3]]; t[3] = sbox[t0];
            rcon = xtime(rcon);
        } else if (nk > 6 && i % nk == 4) {
            for (int k = 0; k < 4; k++) t[k] = sbox[t[k]];
        }
        for (int k = 0; k < 4; k++) w[4 * i + k] = (uint8_t)(w[4 * (i - nk) + k] ^ t[k]);
    }
    return nr;
}

static void add_round_key(uint8_t *s, const uint8_t *rk) { for (int i = 0; i < 16; i++) s[i] ^= rk[i]; }

static void shift_rows(uint8_t *s, int inverse) {
    uint8_t t[16];
    for (int c = 0; c < 4; c++)
        for (int r = 0; r < 4; r++) {
            int from = inverse ? (c - r + 4) % 4 : (c + r) % 4;
            t[4 * c + r] = s[4 * from + r];
        }
    memcpy(s, t, 16);
}

static void mix_columns(uint8_t *s, int inverse) {
    static const uint8_t fwd[4] = {2, 3, 1, 1}, inv[4] = {14, 11, 13, 9};
    const uint8_t *m = inverse ? inv : fwd;
    for (int c = 0; c < 4; c++) {
        uint8_t a[4], *col = s + 4 * c;
        memcpy(a, col, 4);
        for (int r = 0; r < 4; r++)
            col[r] = (uint8_t)(gmul(a[0], m[(4 - r) % 4]) ^ gmul(a[1], m[(5 - r) % 4])
                               ^ gmul(a[2], m[(6 - r) % 4]) ^ gmul(a[3], m[(7 - r) % 4]));
    }
}

static void encrypt_block(uint8_t *s, const uint8_t *w, int nr) {
    add_round_key(s, w);
    for (int round = 1; round <= nr; round++) {
        for (int i = 0; i < 16; i++) s[i] = sbox[s[i]];
        shift_rows(s, 0);
        if (round != nr) mix_columns(s, 0);
        add_round_key(s, w + 16 * round);
    }
}

static void decrypt_block(uint8_t *s, const uint8_t *w, int nr) {
    add_round_key(s, w + 16 * nr);
    for (int round = nr - 1; round >= 0; round--) {
        shift_rows(s, 1);
        for (int i = 0; i < 16; i++) s[i] = inv_sbox[s[i]];
        add_round_key(s, w + 16 * round);
        if (round != 0) mix_columns(s, 1);
    }
}

/* The key bytes, zero-padded to the next AES key size (at most 32 bytes are used). */
static int key_of(JNIEnv *env, jbyteArray pass, uint8_t *key) {
    jsize n = pass ? (*env)->GetArrayLength(env, pass) : 0;
    int keylen = n <= 16 ? 16 : n <= 24 ? 24 : 32;
    memset(key, 0, 32);
    if (n > 32) n = 32;
    if (n > 0) (*env)->GetByteArrayRegion(env, pass, 0, n, (jbyte *)key);
    return keylen;
}

/* Runs ECB over len bytes (zero-padded to whole blocks) and returns a new Java byte[]. */
static jbyteArray crypt(JNIEnv *env, const uint8_t *in, jsize len, jbyteArray pass, int decrypt) {
    uint8_t key[32], w[240];
    int nr = expand_key(key, key_of(env, pass, key), w);
    jsize out_len = (len + 15) / 16 * 16;
    uint8_t *buf = calloc((size_t)out_len + 1, 1);
    if (!buf) return NULL;
    if (len > 0) memcpy(buf, in, (size_t)len);
    for (jsize off = 0; off < out_len; off += 16) {
        if (decrypt) decrypt_block(buf + off, w, nr); else encrypt_block(buf + off, w, nr);
    }
    jbyteArray result = (*env)->NewByteArray(env, out_len);
    if (result) (*env)->SetByteArrayRegion(env, result, 0, out_len, (const jbyte *)buf);
    free(buf);
    return result;
}

/* Encrypts all of data; decrypts its first `limit` bytes (the Java side passes the cipher length),
 * which must be whole blocks. */
static jbyteArray crypt_array(JNIEnv *env, jbyteArray data, jint limit, jbyteArray pass, int decrypt) {
    if (!data) return NULL;
    jsize len = (*env)->GetArrayLength(env, data);
    if (decrypt && limit >= 0 && limit < len) len = limit;
    if (decrypt && len % 16 != 0) return NULL;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (!bytes) return NULL;
    jbyteArray result = crypt(env, (const uint8_t *)bytes, len, pass, decrypt);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_hikvision_encryptelibrary_AESUtils_AESEncrypt(
        JNIEnv *env, jclass cls, jstring text, jint blksizepln, jint blksizekey, jbyteArray pass) {
    (void)cls; (void)blksizekey;
    if (!text) return NULL;
    /* The text's UTF-8 bytes: String.getBytes("UTF-8"). */
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray utf8 = (jbyteArray)(*env)->CallObjectMethod(env, text, get_bytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    return crypt_array(env, utf8, blksizepln, pass, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_hikvision_encryptelibrary_AESUtils_AESEncryptGB2312(
        JNIEnv *env, jclass cls, jbyteArray text, jint blksizepln, jint blksizekey, jbyteArray pass) {
    (void)cls; (void)blksizekey;
    return crypt_array(env, text, blksizepln, pass, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_hikvision_encryptelibrary_AESUtils_AESDecrypt(
        JNIEnv *env, jclass cls, jbyteArray enc, jint blksize, jint blksize1, jbyteArray pass) {
    (void)cls;
    (void)blksize1;
    return crypt_array(env, enc, blksize, pass, 1);
}
