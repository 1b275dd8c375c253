package app.pdfmodel;

import java.util.ArrayList;

/**
 * A node inside the page-tree structure; it always starts as a container and never as a terminal,
 * and its dictionary entries are only written when updateDictionary runs.
 */
public class StructNode extends BaseNode {
   public static final NameKey ROOT_KEY;
   public static final NameKey PAGES_KEY;
   public static final NameKey KIDS_KEY;
   public static final NameKey TYPE_KEY;
   public static final NameKey DEFAULT_KEY;
   public static final NameKey PARENT_KEY;
   static NameKey[] MERGE_KEYS;
   protected StructNode parent;
   protected ArrayList<StructNode> children;

   protected StructNode(Document document) {
      super(document, null);
      this.container = true;
      this.terminal = false;
      this.subtype = NameKey.FORM;
   }

   @Override
   public void updateDictionary() {
      this.prepared = true;
      // The parent reference is written only when a parent is set, so a root node carries no
      // parent entry.
      BaseNode parentNode = this.parent;
      if (parentNode != null) {
         this.put(NameKey.PARENT_REF, parentNode.getReference());
      }

      if (this.children != null) {
         PdfArray kidRefs = new PdfArray();

         // The kid references keep the order of the children list.
         for (int i = 0; i < this.children.size(); ++i) {
            kidRefs.add(this.children.get(i).getReference());
         }

         this.put(NameKey.KID_REFS, kidRefs);
      }

      // Without pages there are no resources to merge, so the method stops after writing parent
      // and kid entries.
      if (this.pages == null) {
         return;
      }

      Dictionary resources = new Dictionary();

      // Later pages overwrite earlier ones: a resource name used by two pages keeps the second
      // page's value.
      for (PageNode page : this.pages) {
         mergeEntries(resources, (Dictionary) page.getResources());
      }

      this.put(NameKey.MERGED_RESOURCES, resources);
   }

   public ArrayList<StructNode> getChildren() {
      return this.children;
   }

   public StructNode getParent() {
      return this.parent;
   }

   static void mergeEntries(Dictionary target, Dictionary source) {
      mergeEntries2(target, source, null);
   }

   // Merges each sub-dictionary listed in MERGE_KEYS from source into the one target already holds.
   static void mergeEntries2(Dictionary target, Dictionary source, EntryFilter filter) {
      for (int i = 0; i < MERGE_KEYS.length; ++i) {
         NameKey key = MERGE_KEYS[i];
         Dictionary sourceEntries = source.getDictionary(key);
         if (sourceEntries != null) {
            // The existing entry may be an indirect reference, so it is resolved before being
            // extended; when the target has none, a fresh dictionary starts the merge.
            Dictionary merged = (Dictionary) ObjectResolver.resolve(target.lookup(key), target);
            if (merged == null) {
               merged = new Dictionary();
            }

            // Entries from the source replace those with the same name in the target.
            merged.putAll(sourceEntries);
            target.put(key, merged);
         }
      }
   }

   /**
    * Returns a shallow copy: a structure copy shares the source's parent, children list and pages,
    * so changing one list changes both.
    */
   public static BaseNode copyOf(BaseNode source) {
      BaseNode copy;
      if (source.isStructNode()) {
         StructNode structCopy = new StructNode(source.document);
         copy = structCopy;
         StructNode structSource = (StructNode) source;
         structCopy.parent = structSource.parent;
         structCopy.children = structSource.children;
      } else {
         // Other nodes are rebuilt through the document from the source's subtype entry.
         copy = source.document.createNode(null, (NameKey) source.lookup(NameKey.SUBTYPE));
      }

      copy.copyFrom(source);
      copy.container = source.container;
      copy.terminal = source.terminal;
      copy.pages = source.pages;
      return copy;
   }

   static {
      ROOT_KEY = NameKey.ROOT;
      PAGES_KEY = NameKey.PAGES;
      KIDS_KEY = NameKey.KIDS;
      TYPE_KEY = NameKey.NODE_TYPE;
      DEFAULT_KEY = ROOT_KEY;
      PARENT_KEY = NameKey.PARENT;
      StructNode.MERGE_KEYS = new NameKey[]{NameKey.FONT, NameKey.XOBJECT, NameKey.EXT_G_STATE, NameKey.COLOR_SPACE};
   }
}
