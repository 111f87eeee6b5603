/*
 * Stand-in for KAFJNI-shared (see kaf.h): the object factory and the book's content objects
 * (reading orders, sections, page templates, storylines, containers, text, styles, resources,
 * anchors, fonts, navigation, interactive elements and sync operations).
 *
 * A container is one object whatever view of it the Java side takes (text, image, list ...):
 * kids are its child containers, aux its style events, aux2 its paragraphs,
 * props its properties (its layout among them), ref[0] its storyline, ref[2] its resource.
 */
#include "kaf.h"
#include <stdio.h>

/* Registering an entity marks it; a style is registered under its own symbol as its style_name, the name
   StyleDeserializer reads (StyleSerializer registers a style and never names it). */
static void entity_register(JNIEnv *env, Obj *o)
{
    o->flags |= 1;
    if (o->kind != prop_id(env, "style") || kv_get(&o->props, prop_id(env, "style_name"))) return;
    jlong name = value_new(V_DOCSYMBOL);
    O(name)->i = o->id;
    kv_put(&o->props, prop_id(env, "style_name"), name);
}

/* Common natives of the book entities: id, element type, and the state marks. */
#define ENTITY_COMMON(cls, ET) \
    void JF(cls, deleteNativeObject)(JNIEnv *env, jobject self) {} \
    ET JF(cls, getNativeElementType)(JNIEnv *env, jobject self) { return SELF->kind; } \
    void JF(cls, registerNative)(JNIEnv *env, jobject self) { entity_register(env, SELF); } \
    void JF(cls, markAsDirtyNative)(JNIEnv *env, jobject self) { SELF->flags |= 2; } \
    void JF(cls, markAsDeletedNative)(JNIEnv *env, jobject self) { SELF->flags |= 4; } \
    void JF(cls, markAsCleanNative)(JNIEnv *env, jobject self) { SELF->flags &= ~2; }
#define ENTITY_ID(cls) jlong JF(cls, getNativeID)(JNIEnv *env, jobject self) { return SELF->id; }
#define PROPS(cls, set, get, del, names) \
    void JF(cls, set)(JNIEnv *env, jobject self, jlong k, jlong v) { kv_put(&SELF->props, k, v); } \
    jlong JF(cls, get)(JNIEnv *env, jobject self, jlong k) { return kv_get(&SELF->props, k); } \
    void JF(cls, del)(JNIEnv *env, jobject self, jlong k) { kv_del(&SELF->props, k); } \
    jlongArray JF(cls, names)(JNIEnv *env, jobject self) { return mkkeys(env, &SELF->props); }

static jlong me(JNIEnv *env, jobject self) { return hself(env, self); }

static jlongArray list(JNIEnv *env, Hs *v) { return mklongs(env, v->a, v->n); }

static void add_all(JNIEnv *env, Hs *v, jlongArray a, jlong at, jlong parent)
{
    jsize n = (*env)->GetArrayLength(env, a);
    jlong *x = (*env)->GetLongArrayElements(env, a, NULL);
    for (jsize i = 0; i < n; i++) {
        hs_insert(v, x[i], at < 0 ? -1 : at + i);
        if (parent) O(x[i])->ref[1] = parent;
    }
    (*env)->ReleaseLongArrayElements(env, a, x, JNI_ABORT);
}

static void remove_id(Hs *v, jlong id)
{
    for (int i = 0; i < v->n; i++)
        if (O(v->a[i])->id == id) { hs_remove_at(v, i); return; }
}

static void set_string(Obj *o, JNIEnv *env, jstring s)
{
    free(o->s);
    o->s = jstr(env, s);
    o->slen = strlen(o->s);
}

static const char *const KIND_ELEM[] = { "container", "text", "image", "list", "listitem", "caption", "kvg" };

static jlong container_new(JNIEnv *env, jlong book, int sub)
{
    jlong h = entity_new(env, book, KIND_ELEM[sub], "i");
    O(h)->sub = sub;
    return h;
}

static jlong as_kind(JNIEnv *env, jobject self, int a, int b, int c)
{
    Obj *o = SELF;
    return o->sub == a || o->sub == b || o->sub == c ? me(env, self) : 0;
}

/* ---- ObjectFactory: makes the book's objects (the factory's handle is its book's) ---- */

void JF(ObjectFactory, deleteNativeObject)(JNIEnv *env, jobject self) {}
jlong JF(ObjectFactory, getNativeAuxDataHandle)(JNIEnv *env, jobject self) { return entity_new(env, me(env, self), "auxiliary_data", "d"); }
jlong JF(ObjectFactory, getNativeContainerHandle__)(JNIEnv *env, jobject self) { return container_new(env, me(env, self), K_PLAIN); }
jlong JF(ObjectFactory, getNativeContainerHandle__J)(JNIEnv *env, jobject self, jlong element) { return O(element)->ref[0]; }
/* A new anchor or resource carries its own symbol as its name property, which AnchorDeserializer and
   ExternalResourceDeserializer read of each one; their serializers never set it. */
static jlong named_entity(JNIEnv *env, jobject self, const char *elem, const char *prefix, const char *nameprop)
{
    jlong e = entity_new(env, me(env, self), elem, prefix), name = value_new(V_DOCSYMBOL);
    O(name)->i = O(e)->id;
    kv_put(&O(e)->props, prop_id(env, nameprop), name);
    return e;
}

jlong JF(ObjectFactory, getNativeAnchorHandle)(JNIEnv *env, jobject self) { return named_entity(env, self, "anchor", "a", "anchor_name"); }
jlong JF(ObjectFactory, getNativeResourceHandle)(JNIEnv *env, jobject self) { return named_entity(env, self, "external_resource", "rsrc", "resource_name"); }
jlong JF(ObjectFactory, createNativeStyleHandle)(JNIEnv *env, jobject self) { return entity_new(env, me(env, self), "style", "s"); }
jlong JF(ObjectFactory, getNativeStyle)(JNIEnv *env, jobject self) { return entity_new(env, me(env, self), "style", "s"); }
/* A new page template holds its root page, a text container, in ref[1]. */
static jlong template_new(JNIEnv *env, jlong book)
{
    jlong t = entity_new(env, book, "page_template", "t");
    O(t)->ref[1] = container_new(env, book, K_TEXT);
    return t;
}

/* A new section holds its first page template. */
jlong JF(ObjectFactory, getNativeSectionHandle)(JNIEnv *env, jobject self)
{
    jlong h = entity_new(env, me(env, self), "section", "c");
    hs_add(&O(h)->kids, template_new(env, me(env, self)));
    return h;
}
jlong JF(ObjectFactory, getNativeStorylineHandle)(JNIEnv *env, jobject self) { return entity_new(env, me(env, self), "storyline", "l"); }
jlong JF(ObjectFactory, getNativeTextContainerHandle)(JNIEnv *env, jobject self) { return container_new(env, me(env, self), K_TEXT); }
jlong JF(ObjectFactory, getNativeImageContainerHandle)(JNIEnv *env, jobject self) { return container_new(env, me(env, self), K_IMAGE); }
jlong JF(ObjectFactory, getNativePageTemplateHandle)(JNIEnv *env, jobject self) { return template_new(env, me(env, self)); }
jlong JF(ObjectFactory, getNativeKVGContainerHandle)(JNIEnv *env, jobject self) { return container_new(env, me(env, self), K_KVG); }
jlong JF(ObjectFactory, createNativePathBundleHandle)(JNIEnv *env, jobject self) { return entity_new(env, me(env, self), "path_bundle", "p"); }
jlong JF(ObjectFactory, createNativeRubyContentHandle)(JNIEnv *env, jobject self) { return entity_new(env, me(env, self), "ruby_content", "r"); }
jlong JF(ObjectFactory, getNativeFontHandle)(JNIEnv *env, jobject self) { return entity_new(env, me(env, self), "font", "f"); }

static jlong text_para(JNIEnv *env, jbyteArray text)
{
    jlong h = onew(T_PARA);
    O(h)->sub = P_TEXT;
    O(h)->s = jbytes(env, text, &O(h)->slen);
    return h;
}

jlong JF(ObjectFactory, getNativeTextElement)(JNIEnv *env, jobject self, jbyteArray text) { return text_para(env, text); }
jlong JF(ObjectFactory, getNativeSharedBufferHandle)(JNIEnv *env, jobject self, jbyteArray text) { return text_para(env, text); }

/* A container iterator walks its containers depth first. */
static void flatten(Hs *out, jlong h, int depth)
{
    if (depth > 64) return;
    Obj *o = O(h);
    for (int i = 0; i < o->kids.n; i++) {
        hs_add(out, o->kids.a[i]);
        flatten(out, o->kids.a[i], depth + 1);
    }
}

static jlong iter_new(jlong root, jlong seed)
{
    jlong h = onew(T_ITER);
    Obj *it = O(h);
    if (root) flatten(&it->kids, root, 0);
    else { hs_add(&it->kids, seed); flatten(&it->kids, seed, 0); }
    if (root && !seed) it->i = -1; /* a storyline iterator starts before its first container */
    if (root && seed) {
        int at = hs_index(&it->kids, seed);
        it->i = at < 0 ? it->kids.n : at;
    }
    return h;
}

jlong JF(ObjectFactory, getNativeContainerIterHandle__J)(JNIEnv *env, jobject self, jlong storyline) { return iter_new(storyline, 0); }
jlong JF(ObjectFactory, getNativeContainerIterHandle__JJ)(JNIEnv *env, jobject self, jlong storyline, jlong seed) { return iter_new(storyline, seed); }
jlong JF(ObjectFactory, getNativeContainerIterHandleForSeed)(JNIEnv *env, jobject self, jlong seed) { return iter_new(0, seed); }

jlong JF(ObjectFactory, getNativeNavigationContainerHandle)(JNIEnv *env, jobject self, jlong type)
{
    jlong h = entity_new(env, me(env, self), "nav_container", "n");
    O(h)->sub = (int) type;
    return h;
}

jlong JF(ObjectFactory, getNativeNavigationUnitHandle)(JNIEnv *env, jobject self, jlong position)
{
    jlong h = onew(T_ENTITY);
    O(h)->book = me(env, self);
    O(h)->kind = (int) prop_id(env, "nav_unit");
    O(h)->ref[0] = position;
    return h;
}

static jlong offset_new(int kind, jlong value, double x, double y)
{
    jlong h = onew(T_OFFSET);
    O(h)->sub = kind;
    O(h)->i = value;
    O(h)->f = x;
    if (kind == 2) memcpy(&O(h)->i, &y, sizeof y);
    return h;
}

jlong JF(ObjectFactory, getNativeStyleEventHandle)(JNIEnv *env, jobject self, jint start, jint length)
{
    jlong h = onew(T_STYLEEVENT);
    O(h)->ref[0] = offset_new(1, start, 0, 0);
    O(h)->ref[1] = offset_new(1, length, 0, 0);
    return h;
}

jlong JF(ObjectFactory, getNativeOffset__J)(JNIEnv *env, jobject self, jlong v) { return offset_new(1, v, 0, 0); }
jlong JF(ObjectFactory, getNativeOffset__DD)(JNIEnv *env, jobject self, jdouble x, jdouble y) { return offset_new(2, 0, x, y); }

jlong JF(ObjectFactory, getNativePosition)(JNIEnv *env, jobject self, jlong owner, jlong offset)
{
    jlong h = onew(T_POSITION);
    O(h)->i = owner;
    O(h)->ref[0] = offset;
    return h;
}

/* A resource file is recorded under a new name of the book, which is returned. */
jstring JF(ObjectFactory, insertNativeResourceStream)(JNIEnv *env, jobject self, jstring path)
{
    Obj *b = SELF;
    char name[32], key[40];
    snprintf(name, sizeof name, "resource%d", b->nsyms);
    sym_id(b, name, 1);
    jlong v = value_new(V_STRING);
    set_string(O(v), env, path);
    snprintf(key, sizeof key, "r\x1f%s", name);
    sm_put(&b->meta, key, v);
    return mkstr(env, name);
}

static jlong interactive_new(JNIEnv *env, jobject self, int type, jlong resource, const char *prefix)
{
    Obj *b = SELF;
    char name[32];
    jlong h = onew(T_INTERACTIVE);
    O(h)->book = me(env, self);
    O(h)->i = type;
    O(h)->ref[0] = resource;
    snprintf(name, sizeof name, "%s%d", prefix, b->nsyms);
    O(h)->id = sym_id(b, name, 1);
    return h;
}

jlong JF(ObjectFactory, createVideoElementNative)(JNIEnv *env, jobject self, jlong resource) { return interactive_new(env, self, 0, resource, "video"); }
jlong JF(ObjectFactory, createInteractiveElementNative)(JNIEnv *env, jobject self, jint type, jlong resource) { return interactive_new(env, self, type, resource, "ie"); }

jlong JF(ObjectFactory, createNativeInlineElement)(JNIEnv *env, jobject self, jlong container)
{
    jlong h = onew(T_INLINE);
    O(h)->ref[0] = container;
    return h;
}

/* ---- ReadingOrder: an ordered list of sections ---- */

void JF(ReadingOrder, deleteNativeObject)(JNIEnv *env, jobject self) {}
jint JF(ReadingOrder, getNumNativeSections)(JNIEnv *env, jobject self) { return SELF->kids.n; }
jint JF(ReadingOrder, getSectionIndex)(JNIEnv *env, jobject self, jlong section) { return hs_index(&SELF->kids, section); }

jobjectArray JF(ReadingOrder, getNativeSectionList)(JNIEnv *env, jobject self, jlong book)
{
    Obj *r = SELF;
    char **names = malloc((r->kids.n + 1) * sizeof(char *));
    for (int i = 0; i < r->kids.n; i++) names[i] = (char *) sym_name(env, O(book), O(r->kids.a[i])->id);
    jobjectArray a = mkstrs(env, names, r->kids.n);
    free(names);
    return a;
}

jlong JF(ReadingOrder, getNativeSectionAt)(JNIEnv *env, jobject self, jlong i) { return i >= 0 && i < SELF->kids.n ? SELF->kids.a[i] : 0; }

void JF(ReadingOrder, deleteNativeSection)(JNIEnv *env, jobject self, jlong section)
{
    Obj *r = SELF;
    int i = hs_index(&r->kids, section);
    if (i < 0) remove_id(&r->kids, O(section)->id);
    else hs_remove_at(&r->kids, i);
}

void JF(ReadingOrder, addNativeSection)(JNIEnv *env, jobject self, jlong section, jlong at) { hs_insert(&SELF->kids, section, at); }
jstring JF(ReadingOrder, getNativeReadingOrderName)(JNIEnv *env, jobject self, jlong book) { return mkstr(env, sym_name(env, O(book), SELF->id)); }
jlong JF(ReadingOrder, getNativeReadingOrderId)(JNIEnv *env, jobject self) { return SELF->id; }

void JF(ReadingOrder, deleteNativeSectionByID)(JNIEnv *env, jobject self, jstring name, jlong book, jboolean only)
{
    char *n = jstr(env, name);
    jlong id = sym_id(O(book), n, 0);
    if (id) remove_id(&SELF->kids, id);
    free(n);
}

void JF(ReadingOrder, moveNativeSection)(JNIEnv *env, jobject self, jlong from, jlong to)
{
    Obj *r = SELF;
    if (from < 0 || from >= r->kids.n) return;
    jlong h = r->kids.a[from];
    hs_remove_at(&r->kids, from);
    hs_insert(&r->kids, h, to);
}

/* ---- Section: page templates, metadata strings and properties ---- */

ENTITY_COMMON(Section, jlong)
jstring JF(Section, getNativeID)(JNIEnv *env, jobject self) { return mkstr(env, sym_name(env, O(SELF->book), SELF->id)); }

/* A page template's container is its root page, else its storyline's first container. */
static jlong template_container(Obj *t)
{
    return t->ref[1] ? t->ref[1] : O(t->ref[0])->kids.n ? O(t->ref[0])->kids.a[0] : 0;
}

/* A section's first container is the one that holds its first content, whose first child the
   position map reads: a page template's root page that lists content, else the storyline it shows. */
jlong JF(Section, getNativeFirstcontainer)(JNIEnv *env, jobject self)
{
    Obj *s = SELF;
    for (int i = 0; i < s->kids.n; i++) {
        Obj *t = O(s->kids.a[i]);
        jlong story = t->ref[0] ? t->ref[0] : t->ref[1] ? O(t->ref[1])->ref[0] : 0;
        if (t->ref[1] && O(t->ref[1])->kids.n) return t->ref[1];
        if (story && O(story)->kids.n) return story;
    }
    return 0;
}

void JF(Section, deleteNativePageTemplate)(JNIEnv *env, jobject self, jlong id) { remove_id(&SELF->kids, id); }
void JF(Section, addNativePageTemplate)(JNIEnv *env, jobject self, jlong t) { hs_add(&SELF->kids, t); }
jlongArray JF(Section, getNativepageTemplates)(JNIEnv *env, jobject self) { return list(env, &SELF->kids); }

jstring JF(Section, getNativeMetadata)(JNIEnv *env, jobject self, jstring name)
{
    char *n = jstr(env, name);
    jlong v = sm_get(&SELF->meta, n);
    free(n);
    return v ? mkstr(env, O(v)->s) : NULL;
}

void JF(Section, setNativeMetadata)(JNIEnv *env, jobject self, jstring name, jstring value)
{
    char *n = jstr(env, name);
    jlong v = value_new(V_STRING);
    set_string(O(v), env, value);
    sm_put(&SELF->meta, n, v);
    free(n);
}

jlong JF(Section, getNativeSectionID)(JNIEnv *env, jobject self) { return SELF->id; }
jlongArray JF(Section, getNativePropertyNames)(JNIEnv *env, jobject self) { return mkkeys(env, &SELF->props); }
jlong JF(Section, getNativePropertyList)(JNIEnv *env, jobject self) { return me(env, self); }

/* The serialized form of an object is its name followed by its property ids. */
static jbyteArray describe(JNIEnv *env, jobject self)
{
    Obj *o = SELF;
    const char *name = sym_name(env, O(o->book), o->id);
    char *buf = malloc(64 + (name ? strlen(name) : 0) + o->props.n * 24);
    int n = sprintf(buf, "%s", name ? name : "");
    for (int i = 0; i < o->props.n; i++) n += sprintf(buf + n, " %lld", (long long) o->props.a[i].key);
    jbyteArray r = mkbytes(env, buf, n);
    free(buf);
    return r;
}

jbyteArray JF(Section, serializeToStreamNative)(JNIEnv *env, jobject self, jboolean ion) { return describe(env, self); }

/* ---- PageTemplate ---- */

void JF(PageTemplate, deleteNativeObject)(JNIEnv *env, jobject self) {}
void JF(PageTemplate, setNativeProperties)(JNIEnv *env, jobject self, jlong v) { SELF->ref[2] = v; }
void JF(PageTemplate, setNativeStoryline)(JNIEnv *env, jobject self, jlong s) { SELF->ref[0] = s; }
jlong JF(PageTemplate, getNativeStoryline)(JNIEnv *env, jobject self) { return SELF->ref[0] ? SELF->ref[0] : SELF->ref[1] ? O(SELF->ref[1])->ref[0] : 0; }
void JF(PageTemplate, setNativeProperty)(JNIEnv *env, jobject self, jlong k, jlong v) { kv_put(&SELF->props, k, v); }
jlong JF(PageTemplate, getNativeProperty)(JNIEnv *env, jobject self, jlong k) { return kv_get(&SELF->props, k); }
void JF(PageTemplate, addNativeconditionalProperty)(JNIEnv *env, jobject self, jlong v) { hs_add(&SELF->aux, v); }
void JF(PageTemplate, removeNativeProperty)(JNIEnv *env, jobject self, jlong k) { kv_del(&SELF->props, k); }

jlong JF(PageTemplate, getNativeContainer)(JNIEnv *env, jobject self) { return template_container(SELF); }

/* ---- Storyline and ContentList (a content list is its owner's child list) ---- */

ENTITY_COMMON(Storyline, jlong)
ENTITY_ID(Storyline)
void JF(Storyline, addNativeContainer)(JNIEnv *env, jobject self, jlong c) { hs_add(&SELF->kids, c); }
void JF(Storyline, addNativecontainerAt)(JNIEnv *env, jobject self, jlong c, jlong at) { hs_insert(&SELF->kids, c, at); }

static jlong child_with_id(Hs *v, jlong id)
{
    for (int i = 0; i < v->n; i++)
        if (O(v->a[i])->id == id) return v->a[i];
    return 0;
}

jlong JF(Storyline, getNativeContainerWithId)(JNIEnv *env, jobject self, jlong id) { return child_with_id(&SELF->kids, id); }
jlong JF(Storyline, getNativeContentList)(JNIEnv *env, jobject self) { return me(env, self); }
void JF(Storyline, removeNativeChildrenAt)(JNIEnv *env, jobject self, jlong at) { hs_remove_at(&SELF->kids, at); }

void JF(ContentList, deleteNativeObject)(JNIEnv *env, jobject self) {}
jlongArray JF(ContentList, getNativeChildrenAsContainers)(JNIEnv *env, jobject self) { return list(env, &SELF->kids); }
void JF(ContentList, removeNativeChildAt)(JNIEnv *env, jobject self, jlong at) { hs_remove_at(&SELF->kids, at); }
void JF(ContentList, addNativeChild)(JNIEnv *env, jobject self, jlong c) { hs_add(&SELF->kids, c); }
void JF(ContentList, addNativeChildAt)(JNIEnv *env, jobject self, jlong c, jlong at) { hs_insert(&SELF->kids, c, at); }

/* ---- ContainerIterator ---- */

void JF(ContainerIterator, deleteNativeObject)(JNIEnv *env, jobject self) {}

jlong JF(ContainerIterator, getNativeCurrentContainer)(JNIEnv *env, jobject self)
{
    Obj *it = SELF;
    return it->i >= 0 && it->i < it->kids.n ? it->kids.a[it->i] : 0;
}

jboolean JF(ContainerIterator, nextNative)(JNIEnv *env, jobject self)
{
    Obj *it = SELF;
    if (it->i < it->kids.n) it->i++;
    return it->i < it->kids.n;
}

jboolean JF(ContainerIterator, prevNative)(JNIEnv *env, jobject self)
{
    Obj *it = SELF;
    if (it->i >= 0) it->i--;
    return it->i >= 0;
}

jboolean JF(ContainerIterator, atEndNative)(JNIEnv *env, jobject self) { return SELF->i >= SELF->kids.n; }

/* ---- Container ---- */

ENTITY_COMMON(Container, jlong)
ENTITY_ID(Container)
PROPS(Container, setNativeProperty, getNativeProperty, removeNativeProperty, getNativePropertyNames)
jlong JF(Container, getNativeTextContainer)(JNIEnv *env, jobject self) { return as_kind(env, self, K_TEXT, K_LISTITEM, K_CAPTION); }
jlong JF(Container, getNativeImageContainer)(JNIEnv *env, jobject self) { return as_kind(env, self, K_IMAGE, -1, -1); }
/* A plain container typed as a list item (ListItemSerializer types the factory's new container) is
   made one. */
jlong JF(Container, getNativeListItemContainer)(JNIEnv *env, jobject self)
{
    jlong v = kv_get(&SELF->props, prop_id(env, "type"));
    if (SELF->sub == K_PLAIN && v && O(v)->i == prop_id(env, "listitem")) SELF->sub = K_LISTITEM;
    return as_kind(env, self, K_LISTITEM, -1, -1);
}
jlong JF(Container, getNativeListContainer)(JNIEnv *env, jobject self) { return as_kind(env, self, K_LIST, -1, -1); }
jlong JF(Container, getNativeCaptionContainer)(JNIEnv *env, jobject self) { return as_kind(env, self, K_CAPTION, -1, -1); }
jlong JF(Container, getNativeKVGContainer)(JNIEnv *env, jobject self) { return as_kind(env, self, K_KVG, -1, -1); }
jlong JF(Container, getNativeContentList)(JNIEnv *env, jobject self) { return me(env, self); }
void JF(Container, removeNativeChildWithID)(JNIEnv *env, jobject self, jlong id) { remove_id(&SELF->kids, id); }
void JF(Container, removeNativeChildAtIndex)(JNIEnv *env, jobject self, jlong at) { hs_remove_at(&SELF->kids, at); }

/* The container type is the one its "type" property names, else the kind it was made as. */
jlong JF(Container, getNativeContainerType)(JNIEnv *env, jobject self)
{
    Obj *o = SELF;
    jlong v = kv_get(&o->props, prop_id(env, "type"));
    if (v && (O(v)->kind == V_ELEMTYPE || O(v)->kind == V_DOCSYMBOL) && O(v)->i < prop_count()) return O(v)->i;
    return o->kind;
}

jlong JF(Container, getNativeElementID)(JNIEnv *env, jobject self) { return SELF->id; }
jlong JF(Container, nativeGetStoryline)(JNIEnv *env, jobject self) { return SELF->ref[0]; }
/* A container given a storyline names it in its story_name property, as getSize reads. */
void JF(Container, nativeSetStoryline)(JNIEnv *env, jobject self, jlong s)
{
    jlong v = value_new(V_DOCSYMBOL);
    O(v)->i = O(s)->id;
    SELF->ref[0] = s;
    kv_put(&SELF->props, prop_id(env, "story_name"), v);
}
void JF(Container, nativeAddChildAt)(JNIEnv *env, jobject self, jlong c, jlong at) { hs_insert(&SELF->kids, c, at); }
void JF(Container, nativeAddChild)(JNIEnv *env, jobject self, jlong c) { hs_add(&SELF->kids, c); }
jlong JF(Container, nativeGetContainerWithID)(JNIEnv *env, jobject self, jlong id) { return child_with_id(&SELF->kids, id); }
/* A container's layout is its "layout" property. */
jlong JF(Container, getNativeLayout)(JNIEnv *env, jobject self) { return kv_get(&SELF->props, prop_id(env, "layout")); }
void JF(Container, setNativeLayout)(JNIEnv *env, jobject self, jlong v) { kv_put(&SELF->props, prop_id(env, "layout"), v); }
jlongArray JF(Container, nativeGetChildren)(JNIEnv *env, jobject self) { return list(env, &SELF->kids); }
jobject JF(Container, getNativeBounds)(JNIEnv *env, jobject self) { return SELF->jref; }

void JF(Container, setNativeBounds)(JNIEnv *env, jobject self, jobject state)
{
    Obj *o = SELF;
    if (o->jref) (*env)->DeleteGlobalRef(env, o->jref);
    o->jref = state ? (*env)->NewGlobalRef(env, state) : NULL;
}

void JF(Container, addNativeStyleEvent)(JNIEnv *env, jobject self, jlong e) { hs_add(&SELF->aux, e); }
jlongArray JF(Container, getNativeStyleEvents)(JNIEnv *env, jobject self) { return list(env, &SELF->aux); }
void JF(Container, clearNativeEvents)(JNIEnv *env, jobject self) { SELF->aux.n = 0; }
jbyteArray JF(Container, serializeToStreamNative)(JNIEnv *env, jobject self, jboolean ion) { return describe(env, self); }
jlong JF(Container, getNativePropertyList)(JNIEnv *env, jobject self) { return me(env, self); }

/* ---- TextContainer: paragraphs of text and embedded containers, and style events ---- */

void JF(TextContainer, appendTextContentNative)(JNIEnv *env, jobject self, jstring text)
{
    Obj *o = SELF;
    char *t = jstr(env, text);
    jlong last = o->aux2.n ? o->aux2.a[o->aux2.n - 1] : 0;
    if (!last || O(last)->sub != P_TEXT) {
        last = onew(T_PARA);
        O(last)->sub = P_TEXT;
        O(last)->s = strdup("");
        hs_add(&o->aux2, last);
    }
    Obj *p = O(last);
    size_t n = strlen(t);
    p->s = realloc(p->s, p->slen + n + 1);
    memcpy(p->s + p->slen, t, n + 1);
    p->slen += n;
    free(t);
}

void JF(TextContainer, addNativeStyleEvent)(JNIEnv *env, jobject self, jlong e) { hs_add(&SELF->aux, e); }
jlongArray JF(TextContainer, getNativeStyleEvents)(JNIEnv *env, jobject self) { return list(env, &SELF->aux); }
void JF(TextContainer, insertNativeStyleEvent)(JNIEnv *env, jobject self, jlong e, jlong at) { hs_insert(&SELF->aux, e, at); }

void JF(TextContainer, setNativeStyleEvents)(JNIEnv *env, jobject self, jlongArray events, jboolean aux, jboolean override)
{
    SELF->aux.n = 0;
    add_all(env, &SELF->aux, events, -1, 0);
}

jlong JF(TextContainer, getNativeContainer)(JNIEnv *env, jobject self) { return me(env, self); }

void JF(TextContainer, addNativeInlineContent)(JNIEnv *env, jobject self, jlong inl)
{
    jlong p = onew(T_PARA);
    O(p)->sub = P_EMBEDDED;
    O(p)->ref[0] = O(inl)->ref[0];
    hs_add(&SELF->aux2, p);
}

jlongArray JF(TextContainer, getNativeParaElements)(JNIEnv *env, jobject self) { return list(env, &SELF->aux2); }
void JF(TextContainer, removeNativeContent)(JNIEnv *env, jobject self) { SELF->aux2.n = 0; SELF->aux.n = 0; }

void JF(TextContainer, removeNativeChildContainer)(JNIEnv *env, jobject self, jlong c)
{
    Obj *o = SELF;
    for (int i = o->aux2.n - 1; i >= 0; i--)
        if (O(o->aux2.a[i])->sub == P_EMBEDDED && O(o->aux2.a[i])->ref[0] == c) hs_remove_at(&o->aux2, i);
    int k = hs_index(&o->kids, c);
    if (k >= 0) hs_remove_at(&o->kids, k);
}

jlong JF(CaptionContainer, getNativeTextContainerBase)(JNIEnv *env, jobject self) { return me(env, self); }
jlong JF(ListItemContainer, getNativeTextContainerBase)(JNIEnv *env, jobject self) { return me(env, self); }

void JF(ImageContainer, setNativeResource)(JNIEnv *env, jobject self, jlong r) { SELF->ref[2] = r; }
jlong JF(ImageContainer, getNativeResource)(JNIEnv *env, jobject self) { return SELF->ref[2]; }
jlong JF(ImageContainer, getNativeContainer)(JNIEnv *env, jobject self) { return me(env, self); }

jlong JF(KVGContainer, getNativeContainerBase)(JNIEnv *env, jobject self) { return me(env, self); }

/* A KVG container's shapes are its shape_list property: a list of property-list values. */
static Obj *shape_list(JNIEnv *env, Obj *o)
{
    jlong key = prop_id(env, "shape_list"), v = kv_get(&o->props, key);
    if (!v) kv_put(&o->props, key, v = value_new(V_LIST));
    return O(v);
}

jlong JF(KVGContainer, nativeAddToShapeList)(JNIEnv *env, jobject self, jlong shape)
{
    Obj *l = shape_list(env, SELF);
    jlong v = value_new(V_PROPLIST);
    O(v)->ref[0] = shape;
    hs_add(&l->kids, v);
    return l->kids.n;
}

jlong JF(KVGContainer, nativeRemoveFromShapeList)(JNIEnv *env, jobject self, jlong shape)
{
    Obj *l = shape_list(env, SELF);
    for (int i = 0; i < l->kids.n; i++)
        if (O(l->kids.a[i])->ref[0] == shape) { hs_remove_at(&l->kids, i); break; }
    return l->kids.n;
}

jlong JF(ListContainer, getNativeContainerBase)(JNIEnv *env, jobject self) { return me(env, self); }

jlong JF(ListContainer, nativeCreateAndAddListItemContainer)(JNIEnv *env, jobject self)
{
    jlong item = container_new(env, SELF->book, K_LISTITEM);
    hs_add(&SELF->kids, item);
    return item;
}

/* ---- paragraph, text and embedded elements, shared buffers ---- */

static jlong utf8_chars(const char *s, int n)
{
    jlong c = 0;
    for (int i = 0; i < n; i++)
        if ((s[i] & 0xC0) != 0x80) c++;
    return c;
}

void JF(ParagraphElement, deleteNativeObject)(JNIEnv *env, jobject self) {}
jlong JF(ParagraphElement, getNativeType)(JNIEnv *env, jobject self) { return SELF->sub; }
jlong JF(ParagraphElement, getNativeTextElement)(JNIEnv *env, jobject self) { return SELF->sub == P_TEXT ? me(env, self) : 0; }
jlong JF(ParagraphElement, getNativeTextBlockElement)(JNIEnv *env, jobject self) { return SELF->sub == P_TEXT_BLOCK ? me(env, self) : 0; }
jlong JF(ParagraphElement, getNativeEmbeddedElement)(JNIEnv *env, jobject self) { return SELF->sub == P_EMBEDDED ? me(env, self) : 0; }

#define TEXT_NATIVES(cls) \
    void JF(cls, deleteNativeObject)(JNIEnv *env, jobject self) {} \
    jbyteArray JF(cls, getNativeRawData)(JNIEnv *env, jobject self) { return mkbytes(env, SELF->s, SELF->s ? SELF->slen : 0); } \
    jlong JF(cls, getNativeEncoding)(JNIEnv *env, jobject self) { return 0; } \
    jlong JF(cls, getNativeByteLength)(JNIEnv *env, jobject self) { return SELF->slen; } \
    jlong JF(cls, getNativeCharLength)(JNIEnv *env, jobject self) { return utf8_chars(SELF->s, SELF->slen); }

TEXT_NATIVES(TextElement)
TEXT_NATIVES(TextBlockElement)
TEXT_NATIVES(SharedUnicodeBuffer)
jlong JF(TextElement, getNativeParagraphElement)(JNIEnv *env, jobject self) { return me(env, self); }
jlong JF(TextBlockElement, getNativeParagraphElement)(JNIEnv *env, jobject self) { return me(env, self); }
jlong JF(SharedUnicodeBuffer, getTextContentHandle)(JNIEnv *env, jobject self) { return me(env, self); }

void JF(SharedUnicodeBuffer, appendNativeText)(JNIEnv *env, jobject self, jbyteArray text)
{
    Obj *p = SELF;
    int n;
    char *t = jbytes(env, text, &n);
    p->s = realloc(p->s, p->slen + n + 1);
    memcpy(p->s + p->slen, t, n + 1);
    p->slen += n;
    free(t);
}

void JF(EmbeddedElement, deleteNativeObject)(JNIEnv *env, jobject self) {}
jlong JF(EmbeddedElement, getNativeParaElement)(JNIEnv *env, jobject self) { return me(env, self); }
jlong JF(EmbeddedElement, getNativeEmbeddedId)(JNIEnv *env, jobject self) { return SELF->ref[0] ? O(SELF->ref[0])->id : 0; }
void JF(InlineElement, deleteNativeObject)(JNIEnv *env, jobject self) {}
jlong JF(InlineElement, getNativeEmbeddedcontainer)(JNIEnv *env, jobject self) { return SELF->ref[0]; }

/* ---- StyleEvent, Offset, Position ---- */

void JF(StyleEvent, deleteNativeObject)(JNIEnv *env, jobject self) {}
void JF(StyleEvent, setNativeProperty)(JNIEnv *env, jobject self, jlong k, jlong v) { kv_put(&SELF->props, k, v); }
jlong JF(StyleEvent, getNativeProperties)(JNIEnv *env, jobject self) { return me(env, self); }
jlong JF(StyleEvent, getNativeLength)(JNIEnv *env, jobject self) { return SELF->ref[1]; }
jlong JF(StyleEvent, getNativeOffset)(JNIEnv *env, jobject self) { return SELF->ref[0]; }

void JF(Offset, deleteNativeObject)(JNIEnv *env, jobject self) {}
jlong JF(Offset, getNativeOffsetType)(JNIEnv *env, jobject self) { return SELF->sub; }
jlong JF(Offset, getNativeOffset)(JNIEnv *env, jobject self) { return SELF->sub == 2 ? 0 : SELF->i; }

jobject JF(Offset, getNativePoint)(JNIEnv *env, jobject self)
{
    Obj *o = SELF;
    double y;
    if (o->sub != 2) return NULL;
    memcpy(&y, &o->i, sizeof y);
    jclass c = (*env)->FindClass(env, "com/amazon/kaf/kfx/Point");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(DD)V"), o->f, y);
}

void JF(Position, deleteNativeObject)(JNIEnv *env, jobject self) {}
jlong JF(Position, getNativeOffset)(JNIEnv *env, jobject self) { return SELF->ref[0]; }
jlong JF(Position, getNativePositionId)(JNIEnv *env, jobject self) { return SELF->i; }

/* ---- Style, Resource, Anchor, EmbeddedFont, AuxiliaryData ---- */

ENTITY_COMMON(Style, jlong)
ENTITY_ID(Style)
void JF(Style, setNativeProperty)(JNIEnv *env, jobject self, jlong k, jlong v) { kv_put(&SELF->props, k, v); }
jlong JF(Style, getNativeProperty)(JNIEnv *env, jobject self, jlong k) { return kv_get(&SELF->props, k); }
jlongArray JF(Style, getNativePropertyNames)(JNIEnv *env, jobject self) { return mkkeys(env, &SELF->props); }

ENTITY_COMMON(Resource, jlong)
ENTITY_ID(Resource)
void JF(Resource, setNativeProperty)(JNIEnv *env, jobject self, jlong k, jlong v) { kv_put(&SELF->props, k, v); }
jlong JF(Resource, getNativeProperty)(JNIEnv *env, jobject self, jlong k) { return kv_get(&SELF->props, k); }
jlongArray JF(Resource, getNativePropertyNames)(JNIEnv *env, jobject self) { return mkkeys(env, &SELF->props); }
/* The file of a resource or font: the stream its "location" names (insertNativeResourceStream), else the
   location itself. */
static const char *location_path(JNIEnv *env, Obj *o)
{
    jlong v = kv_get(&o->props, prop_id(env, "location"));
    if (!v || O(v)->kind != V_STRING || !O(v)->s) return NULL;
    char *key = malloc(strlen(O(v)->s) + 3);
    sprintf(key, "r\x1f%s", O(v)->s);
    jlong file = sm_get(&O(o->book)->meta, key);
    free(key);
    return file ? O(file)->s : O(v)->s;
}

jstring JF(Resource, getNativeAbsolutePath)(JNIEnv *env, jobject self) { return mkstr(env, SELF->s ? SELF->s : location_path(env, SELF)); }

void JF(Resource, setNativeResourceFile)(JNIEnv *env, jobject self, jstring path, jlong encoding)
{
    set_string(SELF, env, path);
    SELF->i = encoding;
}

/* Copies the resource's file into the given folder. */
void JF(Resource, saveNativetoFile)(JNIEnv *env, jobject self, jstring dir)
{
    Obj *o = SELF;
    if (!o->s) { throw_kaf(env, "resource has no file"); return; }
    char *d = jstr(env, dir), *base = strrchr(o->s, '/');
    base = base ? base + 1 : o->s;
    char *to = malloc(strlen(d) + strlen(base) + 2);
    sprintf(to, "%s/%s", d, base);
    FILE *in = fopen(o->s, "rb"), *out = in ? fopen(to, "wb") : NULL;
    char buf[8192];
    size_t n;
    if (in && out) {
        while ((n = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, n, out);
    } else {
        throw_kaf(env, "cannot copy the resource file");
    }
    if (in) fclose(in);
    if (out) fclose(out);
    free(to);
    free(d);
}

ENTITY_COMMON(Anchor, jint)
ENTITY_ID(Anchor)
PROPS(Anchor, setNativeProperty, getNativeProperty, removeNativeProperty, getNativePropertyNames)
void JF(Anchor, setNativePosition)(JNIEnv *env, jobject self, jlong p) { SELF->ref[0] = p; }
jlong JF(Anchor, getNativePostion)(JNIEnv *env, jobject self) { return SELF->ref[0]; }

ENTITY_COMMON(EmbeddedFont, jint)
ENTITY_ID(EmbeddedFont)
PROPS(EmbeddedFont, setNativeProperty, getNativeProperty, removeNativeProperty, getNativePropertyNames)
void JF(EmbeddedFont, setNativePosition)(JNIEnv *env, jobject self, jlong p) { SELF->ref[0] = p; }
jlong JF(EmbeddedFont, getNativePostion)(JNIEnv *env, jobject self) { return SELF->ref[0]; }

jstring JF(EmbeddedFont, getNativeAbsolutePath)(JNIEnv *env, jobject self)
{
    const char *path = location_path(env, SELF);
    return mkstr(env, path ? path : "");
}

ENTITY_COMMON(AuxiliaryData, jint)
ENTITY_ID(AuxiliaryData)

jlong JF(AuxiliaryData, getNativeMetadatum)(JNIEnv *env, jobject self, jstring k)
{
    char *n = jstr(env, k);
    jlong v = sm_get(&SELF->meta, n);
    free(n);
    return v;
}

jlong JF(AuxiliaryData, getNativeMetadatumById)(JNIEnv *env, jobject self, jlong id)
{
    const char *n = prop_name(env, id);
    return n ? sm_get(&SELF->meta, n) : 0;
}

void JF(AuxiliaryData, setNativeMetadatum)(JNIEnv *env, jobject self, jstring k, jlong v)
{
    char *n = jstr(env, k);
    sm_put(&SELF->meta, n, v);
    free(n);
}

void JF(AuxiliaryData, removeNativeMetadatum)(JNIEnv *env, jobject self, jstring k)
{
    char *n = jstr(env, k);
    sm_del(&SELF->meta, n);
    free(n);
}

jobjectArray JF(AuxiliaryData, getNativeMetadataKeys)(JNIEnv *env, jobject self) { return mkstrs(env, SELF->meta.k, SELF->meta.n); }

/* ---- RubyContent, PathBundle ---- */

ENTITY_COMMON(RubyContent, jlong)
ENTITY_ID(RubyContent)
jlong JF(RubyContent, getNativeRubyName)(JNIEnv *env, jobject self) { return SELF->id; }

jint JF(RubyContent, appendNativeRubyContainer)(JNIEnv *env, jobject self, jlong c)
{
    hs_add(&SELF->kids, c);
    return SELF->kids.n - 1;
}

jint JF(RubyContent, appendNativeRubyContainerExt)(JNIEnv *env, jobject self, jlong c, jboolean ruby)
{
    hs_add(&SELF->kids, c);
    return SELF->kids.n - 1;
}

jlong JF(RubyContent, getNativeRubyContainerById)(JNIEnv *env, jobject self, jint i) { return i >= 0 && i < SELF->kids.n ? SELF->kids.a[i] : 0; }

ENTITY_COMMON(PathBundle, jlong)
jlong JF(PathBundle, getNativePathBundleID)(JNIEnv *env, jobject self) { return SELF->id; }

jint JF(PathBundle, addPathNative)(JNIEnv *env, jobject self, jlongArray values)
{
    jlong path = value_new(V_LIST);
    add_all(env, &O(path)->kids, values, -1, 0);
    hs_add(&SELF->kids, path);
    return SELF->kids.n - 1;
}

jlongArray JF(PathBundle, getPathNative)(JNIEnv *env, jobject self, jint i)
{
    Obj *o = SELF;
    return i >= 0 && i < o->kids.n ? list(env, &O(o->kids.a[i])->kids) : NULL;
}

/* ---- navigation ---- */

ENTITY_COMMON(NavigationContainer, jlong)
ENTITY_ID(NavigationContainer)
void JF(NavigationContainer, addNativeChild)(JNIEnv *env, jobject self, jlong u) { hs_add(&SELF->kids, u); }
void JF(NavigationContainer, addNativeChildAt)(JNIEnv *env, jobject self, jlong u, jlong at) { hs_insert(&SELF->kids, u, at); }
void JF(NavigationContainer, removeNativeChildAt)(JNIEnv *env, jobject self, jlong at) { hs_remove_at(&SELF->kids, at); }
void JF(NavigationContainer, addNativeChildren)(JNIEnv *env, jobject self, jlongArray a) { add_all(env, &SELF->kids, a, -1, 0); }
void JF(NavigationContainer, addNativeChildrenAt)(JNIEnv *env, jobject self, jlongArray a, jlong at) { add_all(env, &SELF->kids, a, at, 0); }
void JF(NavigationContainer, clearNativeChildren)(JNIEnv *env, jobject self) { SELF->kids.n = 0; }
jlong JF(NavigationContainer, getNativeChildrenCount)(JNIEnv *env, jobject self) { return SELF->kids.n; }
jlongArray JF(NavigationContainer, getNativeNavigationUnits)(JNIEnv *env, jobject self) { return list(env, &SELF->kids); }

void JF(NavigationProvider, deleteNativeObject)(JNIEnv *env, jobject self) {}

static int nav_index(Obj *p, jlong type)
{
    for (int i = 0; i < p->aux2.n; i++)
        if (O(p->aux2.a[i])->sub == type) return i;
    return -1;
}

jboolean JF(NavigationProvider, hasNativeNavigationContainer)(JNIEnv *env, jobject self, jlong type) { return nav_index(SELF, type) >= 0; }

void JF(NavigationProvider, addNativeNavigationContainer)(JNIEnv *env, jobject self, jlong c)
{
    Obj *p = SELF;
    int i = nav_index(p, O(c)->sub);
    if (i >= 0) p->aux2.a[i] = c;
    else hs_add(&p->aux2, c);
}

void JF(NavigationProvider, removeNativeNavigationContainer)(JNIEnv *env, jobject self, jlong type)
{
    int i = nav_index(SELF, type);
    if (i >= 0) hs_remove_at(&SELF->aux2, i);
}

jlong JF(NavigationProvider, getNativeNavigationContainer)(JNIEnv *env, jobject self, jlong type)
{
    int i = nav_index(SELF, type);
    return i >= 0 ? SELF->aux2.a[i] : 0;
}

/* A navigation unit: ref[0] its target position, ref[1] its parent unit, kids its children. */
void JF(NavigationUnit, deleteNativeObject)(JNIEnv *env, jobject self) {}
jlong JF(NavigationUnit, getNativeTargetPosition)(JNIEnv *env, jobject self) { return SELF->ref[0]; }
void JF(NavigationUnit, setNativeTargetPosition)(JNIEnv *env, jobject self, jlong p) { SELF->ref[0] = p; }
jlong JF(NavigationUnit, getNativeProperty)(JNIEnv *env, jobject self, jlong k) { return kv_get(&SELF->props, k); }
void JF(NavigationUnit, setNativeProperty)(JNIEnv *env, jobject self, jlong k, jlong v) { kv_put(&SELF->props, k, v); }

void JF(NavigationUnit, addNativeChild)(JNIEnv *env, jobject self, jlong u)
{
    hs_add(&SELF->kids, u);
    O(u)->ref[1] = me(env, self);
}

void JF(NavigationUnit, addNativeChildAt)(JNIEnv *env, jobject self, jlong u, jlong at)
{
    hs_insert(&SELF->kids, u, at);
    O(u)->ref[1] = me(env, self);
}

void JF(NavigationUnit, addNativeChildren)(JNIEnv *env, jobject self, jlongArray a) { add_all(env, &SELF->kids, a, -1, me(env, self)); }
void JF(NavigationUnit, addNativeChildrenAt)(JNIEnv *env, jobject self, jlongArray a, jlong at) { add_all(env, &SELF->kids, a, at, me(env, self)); }
void JF(NavigationUnit, removeNativeChildAt)(JNIEnv *env, jobject self, jlong at) { hs_remove_at(&SELF->kids, at); }
jlong JF(NavigationUnit, getNativeChildrenCount)(JNIEnv *env, jobject self) { return SELF->kids.n; }
jlongArray JF(NavigationUnit, getNativeChildNavigationUnits)(JNIEnv *env, jobject self) { return list(env, &SELF->kids); }
jlong JF(NavigationUnit, getNativeParentNavigationUnit)(JNIEnv *env, jobject self) { return SELF->ref[1]; }

static jlong sibling(JNIEnv *env, jobject self, int step)
{
    jlong h = me(env, self);
    Obj *parent = O(O(h)->ref[1]);
    int i = hs_index(&parent->kids, h);
    return i >= 0 && i + step >= 0 && i + step < parent->kids.n ? parent->kids.a[i + step] : 0;
}

jlong JF(NavigationUnit, getNativeNextNavigationUnit)(JNIEnv *env, jobject self) { return sibling(env, self, 1); }
jlong JF(NavigationUnit, getNativePreviousNavigationUnit)(JNIEnv *env, jobject self) { return sibling(env, self, -1); }
void JF(NavigationUnit, clearNativeChildren)(JNIEnv *env, jobject self) { SELF->kids.n = 0; }

/* ---- interactive and video elements ---- */

static jstring get_text(JNIEnv *env, jobject self, const char *key)
{
    jlong v = sm_get(&SELF->meta, key);
    return v ? mkstr(env, O(v)->s) : NULL;
}

static void set_text(JNIEnv *env, jobject self, const char *key, jstring s)
{
    jlong v = value_new(V_STRING);
    set_string(O(v), env, s);
    sm_put(&SELF->meta, key, v);
}

jint JF(InteractiveElement, getTypeNative)(JNIEnv *env, jobject self) { return (jint) SELF->i; }
void JF(InteractiveElement, initializeNative)(JNIEnv *env, jobject self, jlong r) { SELF->ref[0] = r; }

jboolean JF(InteractiveElement, setPropertyNative)(JNIEnv *env, jobject self, jint k, jlong v)
{
    kv_put(&SELF->props, k, v);
    return JNI_TRUE;
}

jlong JF(InteractiveElement, getPropertyNative)(JNIEnv *env, jobject self, jint k) { return kv_get(&SELF->props, k); }
void JF(InteractiveElement, updateReferredResourcesNative)(JNIEnv *env, jobject self) {}
jlong JF(InteractiveElement, getKAFResourceForInteractiveElementNative)(JNIEnv *env, jobject self) { return SELF->ref[0]; }
void JF(InteractiveElement, setTitleNative)(JNIEnv *env, jobject self, jstring s) { set_text(env, self, "title", s); }
void JF(InteractiveElement, setDescriptionNative)(JNIEnv *env, jobject self, jstring s) { set_text(env, self, "description", s); }
void JF(InteractiveElement, setAltTextNative)(JNIEnv *env, jobject self, jstring s) { set_text(env, self, "alt_text", s); }
void JF(InteractiveElement, setFilePathNative)(JNIEnv *env, jobject self, jstring s) { set_text(env, self, "file_path", s); }
jstring JF(InteractiveElement, getTitleNative)(JNIEnv *env, jobject self) { return get_text(env, self, "title"); }
jstring JF(InteractiveElement, getDescriptionNative)(JNIEnv *env, jobject self) { return get_text(env, self, "description"); }
jstring JF(InteractiveElement, getFilePathNative)(JNIEnv *env, jobject self) { return get_text(env, self, "file_path"); }
jstring JF(InteractiveElement, getAltTextNative)(JNIEnv *env, jobject self) { return get_text(env, self, "alt_text"); }
jstring JF(InteractiveElement, getIdNative)(JNIEnv *env, jobject self) { return mkstr(env, sym_name(env, O(SELF->book), SELF->id)); }
void JF(InteractiveElement, disposeNative)(JNIEnv *env, jobject self) {}

/* Writes the element's texts, one "key: value" line each, to the given file. */
void JF(InteractiveElement, serializeNative)(JNIEnv *env, jobject self, jstring path)
{
    Obj *o = SELF;
    char *p = jstr(env, path);
    FILE *f = fopen(p, "w");
    if (f) {
        fprintf(f, "id: %s\n", sym_name(env, O(o->book), o->id));
        for (int i = 0; i < o->meta.n; i++) fprintf(f, "%s: %s\n", o->meta.k[i], O(o->meta.v[i])->s);
        fclose(f);
    } else {
        throw_kaf(env, "cannot write the interactive element");
    }
    free(p);
}

void JF(VideoElement, setVideoResourceNative)(JNIEnv *env, jobject self, jstring s) { set_text(env, self, "video", s); }
jstring JF(VideoElement, getVideoResourceNative)(JNIEnv *env, jobject self) { return get_text(env, self, "video"); }
jlong JF(VideoElement, asInteractiveElementNative)(JNIEnv *env, jobject self) { return me(env, self); }
void JF(VideoElement, disposeNative)(JNIEnv *env, jobject self) {}

/* ---- sync actions: an action holds operations, which it applies when executed ---- */

enum { OP_ADD_CHILD_AFTER, OP_ADD_CHILD, OP_ADD_SECTION_AFTER, OP_DATA };

static jlong sync_op(int op, jlong target, jlong value, jlong location)
{
    jlong h = onew(T_SYNC);
    Obj *o = O(h);
    char buf[96];
    o->sub = op;
    o->ref[0] = target;
    o->ref[1] = value;
    o->i = location;
    o->slen = snprintf(buf, sizeof buf, "%d %lld %lld", op, (long long) O(value)->id, (long long) location);
    o->s = strdup(buf);
    return h;
}

jlong JF(AddChildAfterInContentListOperation, nativeSerializeToSyncOperation)(JNIEnv *env, jobject self, jlong list, jlong c, jlong at) { return sync_op(OP_ADD_CHILD_AFTER, list, c, at); }
jlong JF(AddChildToContentListOperation, nativeSerializeToSyncOperation)(JNIEnv *env, jobject self, jlong list, jlong c, jlong at) { return sync_op(OP_ADD_CHILD, list, c, at); }
jlong JF(AddSectionAfterIdOperation, nativeSerializeToSyncOperation)(JNIEnv *env, jobject self, jlong ro, jlong s, jlong at) { return sync_op(OP_ADD_SECTION_AFTER, ro, s, at); }

void JF(SyncActionProcessor, executeAction)(JNIEnv *env, jobject self, jlong action, jlong book)
{
    Obj *a = O(action);
    for (int i = 0; i < a->kids.n; i++) {
        Obj *op = O(a->kids.a[i]);
        if (op->sub == OP_DATA || !op->ref[0]) continue;
        jlong at = op->sub == OP_ADD_CHILD ? op->i : op->i + 1;
        hs_insert(&O(op->ref[0])->kids, op->ref[1], op->i < 0 ? -1 : at);
    }
}

jlong JF(SyncActionProcessor, createNativeSyncAction)(JNIEnv *env, jobject self, jstring id, jstring client, jlongArray ops, jlong flags)
{
    jlong h = onew(T_SYNC);
    O(h)->s = jstr(env, id);
    O(h)->slen = strlen(O(h)->s);
    O(h)->i = flags;
    add_all(env, &O(h)->kids, ops, -1, 0);
    return h;
}

static jlong data_op(JNIEnv *env, jstring id, jlongArray contexts, jbyteArray blob)
{
    jlong h = onew(T_SYNC);
    O(h)->sub = OP_DATA;
    O(h)->s = jbytes(env, blob, &O(h)->slen);
    add_all(env, &O(h)->kids, contexts, -1, 0);
    return h;
}

jlong JF(SyncActionProcessor, createNativeSyncOperation)(JNIEnv *env, jobject self, jstring id, jstring version, jlongArray ctx, jbyteArray blob) { return data_op(env, id, ctx, blob); }
jlong JF(SyncActionProcessor, createNativeSyncOperationWithVersion)(JNIEnv *env, jobject self, jstring id, jstring local, jstring remote, jlongArray ctx, jbyteArray blob) { return data_op(env, id, ctx, blob); }

jlong JF(SyncActionProcessor, createNativeSyncOperationContext)(JNIEnv *env, jobject self, jstring source, jstring time, jint state)
{
    jlong h = onew(T_SYNC);
    O(h)->s = jstr(env, source);
    O(h)->slen = strlen(O(h)->s);
    O(h)->i = state;
    return h;
}

void JF(SyncAction, deleteNativeObject)(JNIEnv *env, jobject self) {}
void JF(SyncOperation, deleteNativeObject)(JNIEnv *env, jobject self) {}
jbyteArray JF(SyncOperation, nativeGetPayload)(JNIEnv *env, jobject self) { return mkbytes(env, SELF->s, SELF->slen); }
void JF(SyncOperationContext, deleteNativeObject)(JNIEnv *env, jobject self) {}
