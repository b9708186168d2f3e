/*
 * Stand-in for the closed native library "deepauthen" behind com.talsaza.femas.authen.UserApi.
 * Each method RSA-encrypts (PKCS#1 v1.5, as CryptoUtil.rsaEncrypt) the UTF-8 bytes of its text with
 * the PEM public key it is given and returns the result Base64-encoded on one line, or "" when it
 * cannot (no key, a null argument, text too long for one block).
 * encryptInfo(pem, text) encrypts text; encryptTradeInfo / encryptMarketInfo(pem, deviceId, company,
 * date) encrypt "deviceId@company@date". Plain C over OpenSSL's libcrypto.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/rsa.h>

/* The string's UTF-8 bytes through String.getBytes("UTF-8"), NUL-terminated; NULL for a null string. */
static char *utf8(JNIEnv *env, jstring text) {
    if (text == NULL) return NULL;
    jclass string_class = (*env)->GetObjectClass(env, text);
    jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, text, get_bytes, (*env)->NewStringUTF(env, "UTF-8"));
    jsize length = (*env)->GetArrayLength(env, bytes);
    char *result = malloc(length + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *) result);
    result[length] = 0;
    return result;
}

static jstring rsa_encrypt(JNIEnv *env, jstring pem, const char *plain) {
    char *pem_text = utf8(env, pem);
    BIO *bio = pem_text ? BIO_new_mem_buf(pem_text, -1) : NULL;
    EVP_PKEY *key = bio ? PEM_read_bio_PUBKEY(bio, NULL, NULL, NULL) : NULL;
    EVP_PKEY_CTX *ctx = key ? EVP_PKEY_CTX_new(key, NULL) : NULL;
    jstring result = NULL;
    if (plain != NULL && ctx != NULL && EVP_PKEY_encrypt_init(ctx) > 0
            && EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) > 0) {
        size_t out_length = (size_t) EVP_PKEY_size(key);
        unsigned char *cipher = malloc(out_length);
        unsigned char *base64 = malloc(4 * ((out_length + 2) / 3) + 1);
        if (EVP_PKEY_encrypt(ctx, cipher, &out_length, (const unsigned char *) plain, strlen(plain)) > 0) {
            EVP_EncodeBlock(base64, cipher, (int) out_length);
            result = (*env)->NewStringUTF(env, (const char *) base64);
        }
        free(cipher);
        free(base64);
    }
    EVP_PKEY_CTX_free(ctx);
    EVP_PKEY_free(key);
    BIO_free(bio);
    free(pem_text);
    return result != NULL ? result : (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_talsaza_femas_authen_UserApi_encryptInfo(JNIEnv *env, jobject self, jstring pem, jstring text) {
    char *plain = utf8(env, text);
    jstring result = rsa_encrypt(env, pem, plain);
    free(plain);
    return result;
}

static jstring encrypt_authen(JNIEnv *env, jstring pem, jstring device_id, jstring company, jstring date) {
    char *parts[3] = {utf8(env, device_id), utf8(env, company), utf8(env, date)};
    char *plain = NULL;
    if (parts[0] != NULL && parts[1] != NULL && parts[2] != NULL) {
        plain = malloc(strlen(parts[0]) + strlen(parts[1]) + strlen(parts[2]) + 3);
        strcpy(plain, parts[0]);
        strcat(plain, "@");
        strcat(plain, parts[1]);
        strcat(plain, "@");
        strcat(plain, parts[2]);
    }
    jstring result = rsa_encrypt(env, pem, plain);
    free(plain);
    for (int i = 0; i < 3; i++) free(parts[i]);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_talsaza_femas_authen_UserApi_encryptTradeInfo(JNIEnv *env, jobject self, jstring pem,
                                                        jstring device_id, jstring company, jstring date) {
    return encrypt_authen(env, pem, device_id, company, date);
}

JNIEXPORT jstring JNICALL
Java_com_talsaza_femas_authen_UserApi_encryptMarketInfo(JNIEnv *env, jobject self, jstring pem,
                                                         jstring device_id, jstring company, jstring date) {
    return encrypt_authen(env, pem, device_id, company, date);
}
