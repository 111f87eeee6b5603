/*
 * Stand-in for the MessagingJNI native library behind com.amazon.publisher.messaging: an
 * in-memory message store (messages, their kind, texts, origin, recommended fix and source
 * location) whose serializer writes it to a file as JSON and whose deserializer reads such a file
 * back into a new store. Only the natives the project's code reaches are here. Objects live until
 * the process ends (a message may sit in several stores), so deleteNative frees nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define PKG(cls, name) JNIEXPORT JNICALL Java_com_amazon_publisher_messaging_##cls##_##name

/* String fields of a message, by the native names the Java side uses. */
enum { S_CODE, S_MESSAGE, S_RESOURCE, S_FIX, NSTR };
static const char *str_names[NSTR] = { "code", "message", "resourceName", "recommendedFix" };
/* Numeric fields: the kind (Severity value) and the origin (Origin value). */
enum { L_TYPE, L_ORIGIN, NLONG };
static const char *long_names[NLONG] = { "type", "origin" };

typedef struct { long type; char *file; int line; char *preceding; } Location;
typedef struct { char *s[NSTR]; long l[NLONG]; Location *loc; } Message;
typedef struct { Message **items; int count, cap; } Store;

static char *dup(const char *s) { return s ? strcpy(malloc(strlen(s) + 1), s) : NULL; }

static void *self_of(JNIEnv *e, jobject o)
{
    if (!o) return NULL;
    jfieldID f = (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "m_handle", "J");
    return (void *) (intptr_t) (*e)->GetLongField(e, o, f);
}
#define SELF(T) ((T *) self_of(e, o))
#define H(p) ((jlong) (intptr_t) (p))

static char *cstr(JNIEnv *e, jstring s)
{
    if (!s) return NULL;
    const char *u = (*e)->GetStringUTFChars(e, s, NULL);
    char *r = dup(u);
    (*e)->ReleaseStringUTFChars(e, s, u);
    return r;
}

static jstring jstr(JNIEnv *e, const char *s) { return s ? (*e)->NewStringUTF(e, s) : NULL; }

static void fail(JNIEnv *e, const char *what, const char *path)
{
    char text[4096];
    snprintf(text, sizeof text, "%s %s", what, path ? path : "(null)");
    jclass c = (*e)->FindClass(e, "com/amazon/publisher/messaging/exception/PublisherException");
    if (c) (*e)->ThrowNew(e, c, text);
}

static void add(Store *s, Message *m)
{
    if (s->count == s->cap) {
        s->cap = s->cap ? s->cap * 2 : 16;
        s->items = realloc(s->items, s->cap * sizeof *s->items);
    }
    s->items[s->count++] = m;
}

static Message *new_message(long type, char *code)
{
    Message *m = calloc(1, sizeof *m);
    m->l[L_TYPE] = type;
    m->s[S_CODE] = code;
    return m;
}

static Location *new_location(long type, char *file, int line, char *preceding)
{
    Location *l = calloc(1, sizeof *l);
    l->type = type; l->file = file; l->line = line; l->preceding = preceding;
    return l;
}

/* ---- the SDK and its factories: each hands out a fresh object ---- */

static int sdk_token, serializer_token, deserializer_token;
jlong PKG(YJPublisherMessagingSDK, getNativeInstance)(JNIEnv *e, jclass c) { return H(&sdk_token); }
void PKG(YJPublisherMessagingSDK, deleteNative)(JNIEnv *e, jobject o) {}
jlong PKG(YJPublisherMessagingSDK, createNativeMessageStore)(JNIEnv *e, jobject o) { return H(calloc(1, sizeof(Store))); }
jlong PKG(YJPublisherMessagingSDK, getNativeMessageStoreSerializerFactory)(JNIEnv *e, jobject o) { return H(&serializer_token); }
jlong PKG(YJPublisherMessagingSDK, getNativeMessageStoreDeserializerFactory)(JNIEnv *e, jobject o) { return H(&deserializer_token); }
void PKG(serializer_MessageStoreSerializerFactory, deleteNative)(JNIEnv *e, jobject o) {}
jlong PKG(serializer_MessageStoreSerializerFactory, getNativeSerializer)(JNIEnv *e, jobject o) { return H(&serializer_token); }
void PKG(serializer_MessageStoreSerializer, deleteNative)(JNIEnv *e, jobject o) {}
void PKG(deserializer_MessageStoreDeserializerFactory, deleteNative)(JNIEnv *e, jobject o) {}
jlong PKG(deserializer_MessageStoreDeserializerFactory, getNativeDeserializer)(JNIEnv *e, jobject o) { return H(&deserializer_token); }
void PKG(deserializer_MessageStoreDeserializer, deleteNative)(JNIEnv *e, jobject o) {}

/* ---- the store ---- */

void PKG(MessageStore, deleteNative)(JNIEnv *e, jobject o) {}
jlong PKG(MessageStore, createNativeErrorMessage)(JNIEnv *e, jobject o, jstring c) { return H(new_message(1, cstr(e, c))); }
jlong PKG(MessageStore, createNativeWarningMessage)(JNIEnv *e, jobject o, jstring c) { return H(new_message(2, cstr(e, c))); }
jlong PKG(MessageStore, createNativeInfoMessage)(JNIEnv *e, jobject o, jstring c) { return H(new_message(3, cstr(e, c))); }

void PKG(MessageStore, addNativePublisherMessage)(JNIEnv *e, jobject o, jobject m)
{
    if (self_of(e, m)) add(SELF(Store), self_of(e, m));
}

jlongArray PKG(MessageStore, getNativeAllMessageHandles)(JNIEnv *e, jobject o)
{
    Store *s = SELF(Store);
    jlongArray r = (*e)->NewLongArray(e, s->count);
    for (jsize i = 0; i < s->count; i++) {
        jlong h = H(s->items[i]);
        (*e)->SetLongArrayRegion(e, r, i, 1, &h);
    }
    return r;
}

jlong PKG(MessageStore, createNativeFilenameBasedSourceLocation)(JNIEnv *e, jobject o, jstring f)
{
    return H(new_location(1, cstr(e, f), 0, NULL));
}

jlong PKG(MessageStore, createNativeFileNameLineNumberBasedSourceLocation)(JNIEnv *e, jobject o, jstring f, jint line)
{
    return H(new_location(2, cstr(e, f), line, NULL));
}

jlong PKG(MessageStore, createNativeFileNamePrecedingTextBasedSourceLocation)(JNIEnv *e, jobject o, jstring f, jint line, jstring t)
{
    return H(new_location(3, cstr(e, f), line, cstr(e, t)));
}

/* ---- messages: a message is its own error, warning or info view when it is of that kind ---- */

#define STR_FIELD(cls, get, set, F) \
    jstring PKG(cls, get)(JNIEnv *e, jobject o) { return jstr(e, SELF(Message)->s[F]); } \
    void PKG(cls, set)(JNIEnv *e, jobject o, jstring v) { SELF(Message)->s[F] = cstr(e, v); }
STR_FIELD(PublisherMessage, getNativeCode, setNativeCode, S_CODE)
STR_FIELD(PublisherMessage, getNativeMessage, setNativeMessage, S_MESSAGE)
STR_FIELD(PublisherMessage, getNativeResourceName, setNativeResourceName, S_RESOURCE)
STR_FIELD(ActionableMessage, getNativeRecommendedFix, setNativeRecommendedFix, S_FIX)

void PKG(PublisherMessage, deleteNative)(JNIEnv *e, jobject o) {}
jlong PKG(PublisherMessage, getNativeMessageType)(JNIEnv *e, jobject o) { return SELF(Message)->l[L_TYPE]; }
jlong PKG(PublisherMessage, getNativeMessageExposureLevel)(JNIEnv *e, jobject o) { return SELF(Message)->l[L_ORIGIN]; }
void PKG(PublisherMessage, setNativeMessageExpoureLevel)(JNIEnv *e, jobject o, jlong v) { SELF(Message)->l[L_ORIGIN] = v; }

static jlong kind_handle(JNIEnv *e, jobject o, long type)
{
    Message *m = SELF(Message);
    return m->l[L_TYPE] == type ? H(m) : 0;
}
jlong PKG(PublisherMessage, getNativeErrorMessageHandle)(JNIEnv *e, jobject o) { return kind_handle(e, o, 1); }
jlong PKG(PublisherMessage, getNativeWarningMessageHandle)(JNIEnv *e, jobject o) { return kind_handle(e, o, 2); }
jlong PKG(PublisherMessage, getNativeInfoMessageHandle)(JNIEnv *e, jobject o) { return kind_handle(e, o, 3); }

void PKG(PublisherMessage, setNativeSourceLocation)(JNIEnv *e, jobject o, jobject l) { SELF(Message)->loc = self_of(e, l); }
jlong PKG(PublisherMessage, getNativeSourceLocation)(JNIEnv *e, jobject o) { return H(SELF(Message)->loc); }

/* ---- source locations: every one is file name based; the others by their kind ---- */

void PKG(FilenameBasedSourceLocation, deleteNative)(JNIEnv *e, jobject o) {}
jlong PKG(FilenameBasedSourceLocation, getNativeType)(JNIEnv *e, jobject o) { return SELF(Location)->type; }
jstring PKG(FilenameBasedSourceLocation, getNativeFileName)(JNIEnv *e, jobject o) { return jstr(e, SELF(Location)->file); }
jlong PKG(FilenameBasedSourceLocation, getNativeFileNameBasedSourceLocationHandle)(JNIEnv *e, jobject o) { return H(SELF(Location)); }
jlong PKG(FilenameBasedSourceLocation, getNativeFileNameLineNumberBasedSourceLocationHandle)(JNIEnv *e, jobject o)
{
    return SELF(Location)->type >= 2 ? H(SELF(Location)) : 0;
}
jlong PKG(FilenameBasedSourceLocation, getNativeFileNamePrecedingTextBasedSourceLocationHandle)(JNIEnv *e, jobject o)
{
    return SELF(Location)->type == 3 ? H(SELF(Location)) : 0;
}
jint PKG(FileNameLineNumberBasedSourceLocation, getNativeLineNumber)(JNIEnv *e, jobject o) { return SELF(Location)->line; }
jstring PKG(FileNamePrecedingTextBasedSourceLocation, getNativePrecedingText)(JNIEnv *e, jobject o) { return jstr(e, SELF(Location)->preceding); }

/* ---- serializing: {"messages":[{"type":1,"code":"...",...,"location":{...}}, ...]} ---- */

static void put_str(FILE *f, const char *key, const char *s)
{
    if (!s) return;
    fprintf(f, ",\"%s\":\"", key);
    for (; *s; s++) {
        unsigned char c = *s;
        if (c == '"' || c == '\\') fprintf(f, "\\%c", c);
        else if (c < 0x20) fprintf(f, "\\u%04x", c);
        else fputc(c, f);
    }
    fputc('"', f);
}

void PKG(serializer_MessageStoreSerializer, nativeSerialize)(JNIEnv *e, jobject o, jobject store, jstring file)
{
    char *path = cstr(e, file);
    Store *s = self_of(e, store);
    FILE *f = path ? fopen(path, "w") : NULL;
    if (!f) { fail(e, "cannot write the message store", path); free(path); return; }
    fputs("{\"messages\":[", f);
    for (int i = 0; s && i < s->count; i++) {
        Message *m = s->items[i];
        fprintf(f, "%s\n{\"%s\":%ld", i ? "," : "", long_names[0], m->l[0]);
        for (int k = 1; k < NLONG; k++) fprintf(f, ",\"%s\":%ld", long_names[k], m->l[k]);
        for (int k = 0; k < NSTR; k++) put_str(f, str_names[k], m->s[k]);
        if (m->loc) {
            fprintf(f, ",\"location\":{\"type\":%ld,\"line\":%d", m->loc->type, m->loc->line);
            put_str(f, "file", m->loc->file);
            put_str(f, "preceding", m->loc->preceding);
            fputc('}', f);
        }
        fputc('}', f);
    }
    fputs("]}\n", f);
    if (fclose(f)) fail(e, "cannot write the message store", path);
    free(path);
}

/* ---- deserializing: a small JSON reader for the layout above; unknown keys are skipped ---- */

typedef struct { const char *p; int bad; } In;

static void ws(In *in) { while (*in->p == ' ' || *in->p == '\n' || *in->p == '\r' || *in->p == '\t') in->p++; }
static int eat(In *in, char c) { ws(in); if (*in->p == c) { in->p++; return 1; } return 0; }
static void need(In *in, char c) { if (!eat(in, c)) in->bad = 1; }

static char *read_str(In *in)
{
    need(in, '"');
    if (in->bad) return NULL;
    const char *end = in->p;
    while (*end && *end != '"') end += end[0] == '\\' && end[1] ? 2 : 1;
    char *r = malloc((end - in->p) * 3 + 1), *w = r;
    while (*in->p && *in->p != '"') {
        char c = *in->p++;
        if (c != '\\') { *w++ = c; continue; }
        c = *in->p++;
        switch (c) {
        case 'n': *w++ = '\n'; break;
        case 't': *w++ = '\t'; break;
        case 'r': *w++ = '\r'; break;
        case 'b': *w++ = '\b'; break;
        case 'f': *w++ = '\f'; break;
        case 'u': {
            unsigned u = 0;
            for (int i = 0; i < 4 && *in->p; i++) {
                char h = *in->p++;
                u = u * 16 + (h <= '9' ? h - '0' : (h | 0x20) - 'a' + 10);
            }
            /* modified UTF-8, as NewStringUTF reads it: NUL takes two bytes, surrogates three */
            if (u && u < 0x80) *w++ = u;
            else if (u < 0x800) { *w++ = 0xc0 | u >> 6; *w++ = 0x80 | (u & 0x3f); }
            else { *w++ = 0xe0 | u >> 12; *w++ = 0x80 | (u >> 6 & 0x3f); *w++ = 0x80 | (u & 0x3f); }
            break;
        }
        case 0: in->bad = 1; break;
        default: *w++ = c;
        }
    }
    need(in, '"');
    *w = 0;
    return r;
}

static long read_num(In *in) { ws(in); char *end; long v = strtol(in->p, &end, 10); if (end == in->p) in->bad = 1; in->p = end; return v; }

static void skip(In *in)
{
    ws(in);
    char c = *in->p;
    if (c == '"') { free(read_str(in)); return; }
    if (c == '{' || c == '[') {
        char close = c == '{' ? '}' : ']';
        in->p++;
        if (eat(in, close)) return;
        do {
            if (close == '}') { free(read_str(in)); need(in, ':'); }
            skip(in);
        } while (!in->bad && eat(in, ','));
        need(in, close);
        return;
    }
    if (!strchr("-0123456789tfn", c) || !c) { in->bad = 1; return; }
    in->p++;
    while (*in->p && strchr("+-.0123456789eEtrualsn", *in->p)) in->p++;
}

/* Reads an object, calling field(key) for each key; field reads the value or skips it. */
#define OBJECT(in, key, body) do { \
        need(in, '{'); \
        if (!in->bad && !eat(in, '}')) { \
            do { char *key = read_str(in); need(in, ':'); if (in->bad) { free(key); break; } body; free(key); } \
            while (!in->bad && eat(in, ',')); \
            need(in, '}'); \
        } } while (0)

static Location *read_location(In *in)
{
    Location *l = new_location(0, NULL, 0, NULL);
    OBJECT(in, key, {
        if (!strcmp(key, "type")) l->type = read_num(in);
        else if (!strcmp(key, "line")) l->line = (int) read_num(in);
        else if (!strcmp(key, "file")) l->file = read_str(in);
        else if (!strcmp(key, "preceding")) l->preceding = read_str(in);
        else skip(in);
    });
    return l;
}

static Message *read_message(In *in)
{
    Message *m = new_message(0, NULL);
    OBJECT(in, key, {
        int done = 0;
        for (int k = 0; k < NSTR && !done; k++)
            if (!strcmp(key, str_names[k])) { m->s[k] = read_str(in); done = 1; }
        for (int k = 0; k < NLONG && !done; k++)
            if (!strcmp(key, long_names[k])) { m->l[k] = read_num(in); done = 1; }
        if (!done && !strcmp(key, "location")) { m->loc = read_location(in); done = 1; }
        if (!done) skip(in);
    });
    return m;
}

static char *slurp(const char *path)
{
    FILE *f = path ? fopen(path, "rb") : NULL;
    if (!f) return NULL;
    size_t cap = 1 << 16, n = 0, got;
    char *buf = malloc(cap + 1);
    while ((got = fread(buf + n, 1, cap - n, f)) > 0) {
        n += got;
        if (n == cap) buf = realloc(buf, (cap *= 2) + 1);
    }
    fclose(f);
    buf[n] = 0;
    return buf;
}

jlong PKG(deserializer_MessageStoreDeserializer, nativeDeserialize)(JNIEnv *e, jobject o, jstring file)
{
    char *path = cstr(e, file);
    char *text = slurp(path);
    if (!text) { fail(e, "cannot read the message store", path); free(path); return 0; }
    Store *s = calloc(1, sizeof *s);
    In in = { text, 0 };
    In *p = &in;
    OBJECT(p, key, {
        if (!strcmp(key, "messages")) {
            need(p, '[');
            if (!p->bad && !eat(p, ']')) {
                do add(s, read_message(p)); while (!p->bad && eat(p, ','));
                need(p, ']');
            }
        } else skip(p);
    });
    if (in.bad) fail(e, "not a message store:", path);
    free(text);
    free(path);
    return in.bad ? 0 : H(s);
}
