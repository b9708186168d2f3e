/*
 * Stand-in for the closed native library "apexrsa" behind com.selmelin.deviceinfo.library.RsaNative.
 * b(content) RSA-encrypts the content's UTF-8 bytes (PKCS#1 v1.5) with the public key below and
 * returns it Base64-encoded, or null when it cannot (content too long for one block, no key).
 * a(pub) names the version of that key: the first 8 hex digits of the SHA-256 of its DER form.
 * The library holds one key, so both values of pub name it. Plain C over OpenSSL's libcrypto.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/rsa.h>

/* Made once with openssl genpkey; the private half is in src/test/resources/keys/apexrsa.key. */
static const char PUBLIC_KEY[] =
    "-----BEGIN PUBLIC KEY-----\n"
    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA70LYdMIWUM5Q/PHk+W0Y\n"
    "BaxXpgH4hhHR7rlu8Gwhoq6uKV5aHk++dMggN0LtvBaXpzG7l9UFxSm6XGHvQc0U\n"
    "W3hHHC7zWbcBqfsXc0yyFL+45V9onVPV4jNfkgjxiFJD4XuGZAKC2oOU8Ny7CGd0\n"
    "kumQF+d5FkTuNufAP7yWbwS9+yTRKYj3KerB38qcLXaKXn5VlTaeH2eUzgX1IRfV\n"
    "cuV8DtQqvEFMKy9ipluXVSUVTg+7awOwrSsjfMmYODAD62KdQqIUjab6fqtABC5/\n"
    "JMxzuci6aajiaJQChvEmBYPGgCxsBj+rLdtMUpOGeFyA/IdfeITLlgS4PmYTX0+A\n"
    "GQIDAQAB\n"
    "-----END PUBLIC KEY-----\n";

static EVP_PKEY *load_key(void) {
    BIO *bio = BIO_new_mem_buf(PUBLIC_KEY, -1);
    EVP_PKEY *key = bio ? PEM_read_bio_PUBKEY(bio, NULL, NULL, NULL) : NULL;
    BIO_free(bio);
    return key;
}

/* The string's UTF-8 bytes through String.getBytes("UTF-8"); NULL for a null string. */
static jbyteArray utf8_bytes(JNIEnv *env, jstring text) {
    if (text == NULL) return NULL;
    jclass string_class = (*env)->GetObjectClass(env, text);
    jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, text, get_bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jstring JNICALL
Java_com_selmelin_deviceinfo_library_RsaNative_b(JNIEnv *env, jobject self, jstring content) {
    jbyteArray bytes = utf8_bytes(env, content);
    EVP_PKEY *key = load_key();
    EVP_PKEY_CTX *ctx = key ? EVP_PKEY_CTX_new(key, NULL) : NULL;
    jstring result = NULL;
    if (bytes != NULL && ctx != NULL && EVP_PKEY_encrypt_init(ctx) > 0
            && EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) > 0) {
        jsize length = (*env)->GetArrayLength(env, bytes);
        unsigned char *plain = malloc(length + 1);
        size_t out_length = (size_t) EVP_PKEY_size(key);
        unsigned char *cipher = malloc(out_length);
        unsigned char *base64 = malloc(4 * ((out_length + 2) / 3) + 1);
        (*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *) plain);
        if (EVP_PKEY_encrypt(ctx, cipher, &out_length, plain, (size_t) length) > 0) {
            EVP_EncodeBlock(base64, cipher, (int) out_length);
            result = (*env)->NewStringUTF(env, (const char *) base64);
        }
        free(plain);
        free(cipher);
        free(base64);
    }
    EVP_PKEY_CTX_free(ctx);
    EVP_PKEY_free(key);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_selmelin_deviceinfo_library_RsaNative_a(JNIEnv *env, jobject self, jboolean pub) {
    EVP_PKEY *key = load_key();
    unsigned char *der = NULL;
    int length = key ? i2d_PUBKEY(key, &der) : -1;
    unsigned char digest[EVP_MAX_MD_SIZE];
    unsigned int digest_length = 0;
    char version[9] = "";
    if (length > 0 && EVP_Digest(der, (size_t) length, digest, &digest_length, EVP_sha256(), NULL)) {
        for (int i = 0; i < 4; i++) {
            snprintf(version + 2 * i, 3, "%02x", digest[i]);
        }
    }
    OPENSSL_free(der);
    EVP_PKEY_free(key);
    return (*env)->NewStringUTF(env, version);
}
