/*
 * Holds Ion data as a tree of nodes, each with a path of labels from the root, a schema type, and
 * either an existing value or a sorted map of children. Children of an existing container are made
 * lazily on first access, missing nodes are made on demand along a path, and each new child takes
 * its type and field info from the parent's schema. One mapping context per tree keeps the root,
 * the table key templates and the relationships, which resolveName uses to find rows in another
 * table whose key values equal this node's. build then assembles values bottom up, filling in
 * defaults where parts are missing.
 */
package com.amazon.S.transform;

import com.amazon.schema.Component;
import com.amazon.schema.KeyDefinition;
import com.amazon.schema.Path3;
import com.amazon.schema.RelationshipEnd;
import com.amazon.schema.RelationshipReference;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TableKeys;
import com.amazon.schema.Values;
import com.amazon.ion.IonContainer;
import com.amazon.ion.IonSequence;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Represents a collection of Ion values as a tree of nodes. Children are
 * created lazily from an existing value or on demand, and the tree can be
 * built back into Ion values.
 */
class ValueNode {

    /**
     * Empty at the root; each child appends its own label to its parent's path.
     */
    public final Path3 ownerPath;
    public final ValueNode parent;

    public final Object label;

    /**
     * Set only through setOwnerPath and returned by getOwnerPath, independent of the ownerPath
     * field.
     */
    private Path3 location;
    private IonValue value;
    /**
     * Key value placed here by assignValues when the node has no value; collectValues falls back
     * to it.
     */
    private IonValue defaultValue;
    private SchemaType type;
    private Component fieldInfo;

    /**
     * Table keys template whose table path equals this node's path, or null when none does.
     */
    private final TableKeys mapping;
    /**
     * Identity that addChild compares against to find an existing child; createChild sets it to
     * the label when none is given.
     */
    private final Object key;
    private final MappingContext context;

    /**
     * A TreeMap keeps integer labels in ascending order, which buildValue relies on when it
     * appends list elements.
     */
    private Map<Object,ValueNode> children;
    /**
     * Created on the first resolveName call that reaches a target table.
     */
    private Map<String,ValueNode> nameCache;

    public ValueNode(IonValue value, SchemaType type, List<TableKeys> templates,
        List<RelationshipReference> mappings)
    {
        assert(templates != null);
        assert(mappings != null);

        this.ownerPath = new Path3();
        this.parent    = null;
        this.label     = null;

        this.location     = null;
        this.value        = value;
        this.defaultValue = null;
        // A null type becomes ANY, so later type queries need no null checks.
        this.type         = type != null ? type : SchemaType.ANY;
        this.fieldInfo    = null;

        this.mapping      = null;
        this.key          = null;
        this.context      = new MappingContext(this, templates, mappings);

        this.children     = null;
        // A node without a value is built from its children, so it needs the map at once; with a
        // value, initChildren fills it lazily from the container.
        if (this.value == null) {
            this.children = new TreeMap<Object,ValueNode>();
        }

        this.nameCache    = null;
    }

    public Path3 getOwnerPath() {
        return this.location;
    }

    public IonValue getValue() {
        return this.value;
    }

    public SchemaType getType() {
        return this.type;
    }

    public void setOwnerPath(Path3 path) {
        this.location = path;
    }

    public void setValue(IonValue value) {
        assert(value != null);
        this.value = value;
    }

    /**
     * Triggers lazy creation, so callers always get a map.
     */
    public Map<Object,ValueNode> getChildren() {
        if (this.children == null) {
            initChildren();
        }
        return this.children;
    }

    public ValueNode getChild(Object label) {
        if (this.children == null) {
            initChildren();
        }

        ValueNode child = this.children.get(label);
        if (child == null) {
            return null;
        }

        return child;
    }

    /**
     * A missing child is created without a value and typed from this node's schema.
     */
    public ValueNode getOrCreateChild(Object label) {
        if (this.children == null) {
            initChildren();
        }

        ValueNode child = this.children.get(label);
        if (child == null) {
            child = createChild(label, null, null); // TODO types
        }

        return child;
    }

    /**
     * Finds a child whose key values under the named key definition equal the given list, or adds
     * a new child carrying those values as key defaults.
     */
    public ValueNode childForValues(String type, List<IonValue> values) {
        // See if the values are already in the tree
        if (this.children == null) {
            initChildren();
        }
        for (ValueNode maybeChild: this.children.values()) {
            List<IonValue> maybeValues = maybeChild.getValues(type);
            if (maybeValues != null) {
                if (maybeValues.equals(values)) {
                    return maybeChild;
                }
            }
        }

        // Not in tree yet, so add a node for them
        ValueNode child = createChild(Integer.valueOf(this.children.size()), null, null);
        child.assignValues(type, values);

        return child;
    }

    /**
     * Precondition: the children map already exists, because this method does not create it. A
     * child whose key equals the label is returned as is.
     */
    public ValueNode addChild(Object label) {
        for (ValueNode child : this.children.values()) {
            if (label.equals(child.key)) {
                return child;
            }
        }

        // Without a known Ion type, a String label implies a struct and
        // anything else a list
        IonType isa =this.type.getIonType();
        if (isa == null) {
          if (label instanceof String) {
            isa = IonType.STRUCT;
          } else if (label instanceof Integer) {
            isa = IonType.LIST;
          }
        }
        // A label that is neither a String nor an Integer also falls back to a list.
        if (isa == null) {
          isa = IonType.LIST;
        }

        List<Component>  t2Ms = null;
        Object           childLabel = null;

        // A non-string label under a struct takes the name of the schema field at the position
        // equal to the child count, or a generated name past the last field; with three fields and
        // two children it gets the third field's name, and with three children it gets __field3.
        if (isa == IonType.STRUCT) {
          if (label instanceof String) {
            childLabel = (String) label;
          } else {
            t2Ms = Values.nonNullList(this.type.getBaseType().getFields());
            int n = this.children.size();
            if (n < t2Ms.size()) {
              childLabel = t2Ms.get(n).getName();
            } else {
              childLabel = "__field" + n;
            }
          }
        } else {
          // Lists use the next position as label, while the given label is kept as the child's
          // key.
          childLabel = Integer.valueOf(this.children.size());
        }

        return createChild(childLabel, label, null);
    }

    /**
     * Precondition: a value is present and children are not built yet; a non-container value ends
     * with an empty map.
     */
    private void initChildren() {
        assert(this.value != null);
        assert(this.children == null);
        this.children = new TreeMap<Object,ValueNode>();

        if (!(this.value instanceof IonContainer)) return;
        int i = 0;
        for (IonValue child: (IonContainer)(this.value)) {
            Object fieldLabel = child.r();
            // A child without a label is keyed by the position counter.
            if (fieldLabel == null) {
                fieldLabel = Integer.valueOf(i);
            }

            // Duplicate labels are skipped
            if (this.children.containsKey(fieldLabel)) continue;

            createChild(fieldLabel, null, child);
            // The counter advances only for added children, so an unlabeled child after a skipped
            // duplicate reuses that position.
            i++;
        }
    }

    /**
     * Looks for a value in the tree of the given name by using a match of given
     * names to values. If no map relationship matches, no value can be found.
     */
    public ValueNode resolveName(Object label, boolean create) {
        if (this.parent == null) return null; // database root - no key names
        if (!(label instanceof String)) return null; // key names must be strings

        // A cache hit returns at once; the entry may be a single row or a collection node.
        if (this.nameCache != null) {
            ValueNode result = this.nameCache.get((String)label);
            if (result != null) return result;
        }

        // Matching uses the parent's path, since this node is taken as a row in the parent's
        // table.
        FieldMatch mapping = findMatchingMapping(this.parent.ownerPath, (String)label,
            this.context.templates, this.context.mappings);
        if (mapping == null) return null;

        // To perform the inverse, we need direct values to match, not paths to
        // such values, so collect the values
        List<IonValue> values = collectValues(mapping.left.path);
        // Null means some key part has neither a value nor a default, so no row can match.
        if (values == null) return null;

        // Find target table
        Path3 tablePath = mapping.right.template.getTablePath();
        // The table path is resolved from the root of the whole tree, and create is passed as
        // resolvePath's bind flag: when true a missing table gives null, when false missing nodes
        // are created.
        ValueNode table = this.context.owner.resolvePath(tablePath, create);
        if (table == null) return null;

        if (this.nameCache == null) {
            this.nameCache = new HashMap<String,ValueNode>();
        }

        // A unique right key yields at most one row; otherwise every matching row is gathered
        // under an anonymous list node cached under the left end's name.
        boolean unique = mapping.right.path.isUnique();
        ValueNode collection = null;
        if (!unique) {
            // Has no parent and only refers to existing rows, which keep their own parents.
            collection = new ValueNode(null, SchemaType.ANY_LIST, null, null); // anonymous
            this.nameCache.put(mapping.left.label.getName(), collection);
        }

        for (ValueNode row: table.getChildren().values()) {
            List<IonValue> maybeValues = row.collectValues(mapping.right.path);
            if (maybeValues != null) {
                if (values.equals(maybeValues)) {
                    if (unique) {
                        this.nameCache.put(mapping.left.label.getName(), row);
                        return row;
                    } else {
                        // Matching rows are numbered in table order from 0.
                        Integer nextRow = collection.children.size();
                        collection.children.put(nextRow, row);
                    }
                }
            }
        }

        // No matching row found, create
        if (unique) {
            // When create is true no row is added and null is returned.
            if (create) return null;
            // Adds a row whose key fields hold the values as defaults, so later collectValues
            // calls on it return them.
            ValueNode row = table.childForValues(mapping.right.pathName, values);
            this.nameCache.put(mapping.right.pathName, row);
            return row;
        } else {
          return collection;
        }
    }

    /**
     * Assembles this subtree's values from its children, using the given factory for every new
     * value.
     */
    public void build(IonSystem valueFactory) {
        buildValue(valueFactory, 0);
    }

    private void buildValue(IonSystem valueFactory, int level) {
        // Children go first, so each child's value is set before this node builds its container
        // from them.
        for (ValueNode kid: getChildren().values()) {
            kid.buildValue(valueFactory, level + 1);
        }

        // Required when there is no field info or the field is required, but never when the type
        // is not nullable.
        boolean isReq = false;
        if (this.fieldInfo == null || this.fieldInfo.isRequired()) {
            isReq = true;
        }
        if (!this.type.isNullable()) {
            isReq = false;
        }

        if (this.value != null) {
            if (this.value.d() && !isReq) {
              this.value = null; // get rid of null if we're not going to require it
            } else {
              return;
            }
        }

        // No value and no kids: use a null value
        if ((this.value == null) && isReq && this.children.isEmpty()) {
            this.value = valueFactory.p();
            return;
        }

        // The type may have been widened to ANY_STRUCT or ANY_LIST by createChild while children
        // were added.
        IonType isa =this.type.getIonType();

        if (isa == IonType.LIST || isa == IonType.SEXP) {
          IonSequence list;
          if (isa == IonType.LIST) {
            list = valueFactory.o();
          } else {
            list = valueFactory.r();
          }
          int last = 0;
          for (Object key: this.children.keySet()) {
            IonValue value = this.children.get(key).value;
            if (value.e() != null) { // values that already have a container are cloned
              value = valueFactory.c(value);
            }
            if (((Integer)key).intValue() != last) {
                // gaps in the indexes are not padded
            }

            list.b(value);
            last++;
          }
          this.value = list;

        } else if (isa == IonType.STRUCT) {
          IonStruct struct = valueFactory.u();
          for (Object key: this.children.keySet()) {
            IonValue value = this.children.get(key).value;
            if (value.e() != null) { // values that already have a container are cloned
              value = valueFactory.c(value);
            }
            // Keys are cast to String, so every label under a struct must be a String.
            struct.a((String)key, value);
          }
          this.value = struct;
        }

        // Reached when neither an existing value nor children produced one; the default depends on
        // type and field info.
        if (this.value == null) {
            this.value = defaultValueFor(this.type, this.fieldInfo, valueFactory);
        }

        SchemaType t2 = this.type.getBaseType();
        // A struct node whose value is not a struct gets a fresh struct before missing fields are
        // added.
        if (isa == IonType.STRUCT) {
          if (this.value.d()) {
              this.value = valueFactory.u();
          }
          if (!(this.value instanceof IonStruct)) {
              this.value = valueFactory.u();
          }
          IonStruct struct = (IonStruct) this.value;

          // Fill in defaults for required fields that are missing
          for (Component t2M: Values.nonNullList(t2.getFields())) {
            String   tag = t2M.getName();
            if ((t2M.getMinOccursValue() > 0) && !struct.a((Object)tag)) {
                IonValue defaultVal =
                  defaultValueFor(t2M.getPath().resolveRef(), t2M, valueFactory);
                struct.a(tag, defaultVal);
            }
          }
        }
    }

    /**
     * Chooses a default in a fixed order: for a required nullable type, the same factory call used
     * for empty required nodes; otherwise the first allowed value; otherwise the type's declared
     * default; otherwise a placeholder chosen by Ion type.
     */
    private static IonValue defaultValueFor
        (SchemaType type, Component fieldInfo, IonSystem valueFactory) {
      SchemaType t2 = type.getBaseType();

      boolean isReq = false;
      if (fieldInfo == null || fieldInfo.isRequired()) {
        isReq = true;
      }
      if (!t2.isNullable()) {
        isReq = false;
      }

      if (isReq) {
        return valueFactory.p();
      } else if (!Values.isNullOrEmpty(t2.getAllowedValues())) {
        return t2.getAllowedValues().get(0);
      } else if (t2.getDefaultValue() != null) {
        return t2.getDefaultValue();
      }

      IonType isa = t2.getIonType();
      switch(isa) {
      case BOOL:   return valueFactory.a(false);
      case INT:    return valueFactory.a(0);
      case FLOAT:  return valueFactory.b(0.0);
      case DECIMAL: return valueFactory.a((double)0);
      // Timestamps default to the shared static timestamp constant.
      case TIMESTAMP: return valueFactory.a(epoch);
      case SYMBOL: return valueFactory.f("?");
      case STRING: return valueFactory.e("");
      case CLOB:   return valueFactory.e(new byte[0]);
      case BLOB:   return valueFactory.e(new byte[0]);

      case LIST:   return valueFactory.o();
      case SEXP:   return valueFactory.r();
      case STRUCT:
          IonStruct empty = valueFactory.u();
          // Only fields with a minimum occurrence above zero are added, each with its own default
          // computed recursively.
          for (Component mem: Values.nonNullList(t2.getFields())) {
              if (mem.getMinOccursValue() == 0) continue;
              IonValue child = defaultValueFor(mem.getPath().resolveRef(), mem, valueFactory);
              empty.a(mem.getName(), child);
          }
          return empty;

      // NULL and any type not listed use the same factory call as required nodes.
      case NULL:
      default:
          return valueFactory.p();
      }
    }

    /**
     * Values for the key definition of type primary in the parent's template.
     */
    public List<IonValue> getPrimaryValues() {
        return this.getValues("primary");
    }

    public List<IonValue> getValues(String pathName) {
        // Key definitions are looked up on the parent's mapping
        KeyDefinition parentPath = findPathByName(pathName);
        // Null when there is no parent, the parent has no template, or no key definition has this
        // type.
        if (parentPath == null) return null;
        return collectValues(parentPath);
    }

    /**
     * Gathers one value per key path, in key path order, from the node at that path below this
     * node; bind is true, so nothing is created while reading. A missing node, or one with neither
     * value nor default, makes the whole result null rather than partial; key paths a and b, with
     * a holding 1 and b only defaulted to 2, give the list 1, 2.
     */
    public List<IonValue> collectValues(KeyDefinition path) {
        List<IonValue> result = new ArrayList<IonValue>();
        for (Path3 keyPath: path.getKeyPaths()) {
            ValueNode nested = resolvePath(keyPath, true);
            if (nested == null) {
                return null;
            } else if (nested.value != null) {
                result.add(nested.value);
            } else if (nested.defaultValue != null) {
                result.add(nested.defaultValue);
            } else {
                return null;
            }
        }

        return result;
    }

    /**
     * Stores the given values as defaults at the key paths of the named key
     * definition, where no value is present yet.
     */
    private void assignValues(String pathName, List<IonValue> values) {
        KeyDefinition parentPath = findPathByName(pathName);
        if (parentPath == null) return;
        assignValuesFrom(parentPath, values);
    }

    /**
     * Pairs values with key paths by position, creating missing nodes along each path; paths that
     * already hold a value or default keep it. The node for the first path past the last value is
     * still created before the loop stops.
     */
    private void assignValuesFrom(KeyDefinition path, List<IonValue> values) {
        Iterator<IonValue> itor = values.iterator();
        for (Path3 keyPath: path.getKeyPaths()) {
            ValueNode nested = resolvePath(keyPath, false);
            if (!itor.hasNext()) break;
            IonValue value = itor.next();
            if (nested.value != null) continue;
            if (nested.defaultValue != null) continue;
            nested.defaultValue = value;
        }
    }

    @Override
    public String toString() {
        return '[' + this.ownerPath.toString() + " -> " + this.value + ']';
    }

    /**
     * Key definitions come from the parent's template, matched by their type string.
     */
    private KeyDefinition findPathByName(String pathName) {
        if (this.parent == null) return null; // database root
        if (this.parent.mapping == null) return null; // parent has no table keys
        for (KeyDefinition keyDef: this.parent.mapping.getKeys()) {
            if (pathName.equals(keyDef.getType())) {
                return keyDef;
            }
        }
        return null;
    }

    /**
     * Walks the segments from this node; with bind true a missing child ends the walk with null,
     * otherwise it is created. An empty path returns this node.
     */
    private ValueNode resolvePath(Path3 path, boolean bind) {
        ValueNode current = this;
        for (Object child: path.getSegments()) {
            ValueNode kid = current.getChild(child);
            if (kid == null) {
                if (bind) return null;
                kid = current.createChild(child, null, null);
            }
            current = kid;
        }
        return current;
    }


    /**
     * Registers the child under its label, replacing any entry already there, and may retype this
     * node: a String label forces a struct type, an Integer label forces a list unless it is
     * already a list or sexp. Adding label 0 to a node of type ANY makes it ANY_LIST.
     */
    private ValueNode createChild(Object label, Object key, IonValue value) {
        assert(label != null);
        SchemaType childType2 = typeOfChild(this.type, label);
        Component childInfo = fieldInfoOf(this.type, label);
        if (key == null) {
            key = label;
        }
        ValueNode child = new ValueNode(this, label, value, childType2, childInfo, key);
        this.children.put(label, child);

        // The kind of label decides the container type of this node
        if (label instanceof String) {
            if (this.type.getIonType() != IonType.STRUCT) {
                this.type = SchemaType.ANY_STRUCT;
            }
        } else if (label instanceof Integer) {
            if (this.type.getIonType() != IonType.LIST) {
                if (this.type.getIonType() != IonType.SEXP) {
                    this.type = SchemaType.ANY_LIST;
                }
            }
        }

        return child;
    }

    /**
     * ANY or open parents give ANY. A named field resolves to its declared type, an integer label
     * gets a copy of the element type, and unknown fields or other labels give ANY.
     */
    private static SchemaType typeOfChild(SchemaType parentType2, Object label) {
        SchemaType t2   = parentType2.getBaseType();

        if (t2.isAny()) {
          return SchemaType.ANY;    // parent doesn't constrain kid
        } else if (t2.isOpen()) {
          return SchemaType.ANY;
        }

        if (label instanceof String) {
          Component kidSpec = t2.getField((String) label);
          if (kidSpec == null) {
            return SchemaType.ANY;
          }
          return kidSpec.getPath().resolveRef();
        } else if (label instanceof Integer) {
          SchemaType elemType = t2.getElementType();
          return Values.copyValue(elemType);
        }

        return SchemaType.ANY;
    }

    /**
     * Only string labels under a parent type that constrains its children have field info.
     */
    private static Component fieldInfoOf(SchemaType parentType2, Object label) {
        SchemaType t2 = parentType2.getBaseType();

        if (t2.isAny()) {
            return null; // parent doesn't constrain kid
        } else if (t2.isOpen()) {
            return null;
        }

        if (label instanceof String) {
          return t2.getField((String) label);
        } else {
          return null;
        }
    }

    /**
     * Child constructor: derives the path from the parent, looks up the template whose table path
     * equals that path, and shares the parent's context.
     */
    private ValueNode(ValueNode parent, Object label, IonValue value,
        SchemaType type, Component fieldInfo, Object key)
    {
        assert(parent != null);
        assert(label  != null);
        assert(type   != null);

        this.parent    = parent;
        this.ownerPath = parent.ownerPath.append(label);
        this.label     = label;

        this.location     = null;
        this.value        = value;
        this.defaultValue = null;
        this.type         = type;
        this.fieldInfo    = fieldInfo;

        this.mapping      = parent.context.findTemplate(this.ownerPath);
        this.key          = key;
        this.context      = parent.context;

        this.children     = null;
        if (this.value == null) {
            this.children = new TreeMap<Object,ValueNode>();
        }

        this.nameCache    = null;
    }

    /**
     * One per tree, made by the public constructor and passed by reference to every descendant;
     * owner is the root, used for lookups by absolute table path.
     */
    private static class MappingContext {
        public final ValueNode owner;
        public final List<TableKeys> templates;
        public final List<RelationshipReference> mappings;

        public MappingContext(ValueNode owner, List<TableKeys> templates,
            List<RelationshipReference> mappings)
        {
            this.owner     = owner;
            this.templates = Values.nonNullList(templates);
            this.mappings  = Values.nonNullList(mappings);
        }

        /**
         * The first template whose table path equals the given path wins.
         */
        public TableKeys findTemplate(Path3 ownerPath) {
            for (TableKeys template: this.templates) {
                if (template.getTablePath().equals(ownerPath)) {
                    return template;
                }
            }

            return null;
        }
    }

    private static final Timestamp epoch = new Timestamp(0L, Timestamp.g_3);

    /**
     * Scans relationships in order for one with an end named label; that end becomes the left side
     * and the other the right. Both ends need key names, each key name must belong to some
     * template, and the left template's table path must equal src. The first relationship that
     * passes every check wins; null if none does.
     */
    private static FieldMatch findMatchingMapping(Path3 src,
        String label, List<TableKeys> templates, List<RelationshipReference> mappings) {
        for (RelationshipReference map: mappings) {
            RelationshipEnd left = map.resolve().getLeft();
            RelationshipEnd rght = map.resolve().getRight();

            RelationshipEnd lEnd;
            RelationshipEnd rEnd;
            if (label.equals(left.getName())) {
                lEnd = left;
                rEnd = rght;
            } else if (label.equals(rght.getName())) {
                lEnd = rght;
                rEnd = left;
            } else {
                continue;
            }

            String lPathName = lEnd.getKeyName();
            if (lPathName == null) continue;

            String rPathName = rEnd.getKeyName();
            if (rPathName == null) continue;

            // Find tables with constraints
            TableKeys src2Keys = findStructContaining(templates, lEnd.getKeyName());
            if (src2Keys == null) continue;
            TableKeys tgt2Keys = findStructContaining(templates, rEnd.getKeyName());
            if (tgt2Keys == null) continue;

            // Check that this mapping is for the path that we're on
            if (!src2Keys.getTablePath().equals(src)) continue;

            // Find keys used
            KeyDefinition srcName = findPathNamed(src2Keys, lPathName);
            if (srcName == null) continue;
            KeyDefinition tgtName = findPathNamed(tgt2Keys, rPathName);
            if (tgtName == null) continue;

            MatchSide lSide = new MatchSide(lEnd, src2Keys, lPathName, srcName);
            MatchSide rSide = new MatchSide(rEnd, tgt2Keys, rPathName, tgtName);
            return new FieldMatch(map, lSide, rSide);
        }

        return null;
    }

    /**
     * Returns the first template having a key definition of the given type, so a key name shared
     * by several templates resolves to the earliest.
     */
    private static TableKeys findStructContaining
        (List<TableKeys> mappings, String pathName) {
        for (TableKeys rowDef: mappings) {
            for (KeyDefinition keyDef: rowDef.getKeys()) {
                if (pathName.equals(keyDef.getType())) {
                    return rowDef;
                }
            }
        }
        return null;
    }

    /**
     * Same match as findStructContaining, limited to one template.
     */
    private static KeyDefinition findPathNamed(TableKeys owner, String name) {
        for (KeyDefinition keyDef: owner.getKeys()) {
            if (name.equals(keyDef.getType())) {
                return keyDef;
            }
        }

        return null;
    }

    /**
     * A matched relationship together with its two resolved sides.
     */
    private static class FieldMatch {
        public final RelationshipReference mapping;
        public final MatchSide left;
        public final MatchSide right;

        public FieldMatch(RelationshipReference mapping,
            MatchSide left, MatchSide right) {
            this.mapping = mapping;
            this.left    = left;
            this.right   = right;
        }
    }

    /**
     * One end of a match: the relationship end, its table template, its key name and that key's
     * definition.
     */
    private static class MatchSide {
        public final RelationshipEnd  label;
        public final TableKeys        template;
        public final String           pathName;
        public final KeyDefinition    path;

        public MatchSide(RelationshipEnd label,
            TableKeys template, String pathName, KeyDefinition path) {
            this.label    = label;
            this.template = template;
            this.pathName = pathName;
            this.path     = path;
        }
    }
}
