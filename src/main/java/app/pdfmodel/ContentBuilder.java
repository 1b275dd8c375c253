package app.pdfmodel;

import app.pdfaccess.ObjectLookup;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects named and indexed resources while content is built and writes them into the root
 * catalog once flushToDictionary runs.
 */
public class ContentBuilder extends Dictionary implements ObjectLookup {
   private Document document;
   private PdfStream rootCatalog;
   private HashMap<String, PdfObject> namedResources;
   private HashMap<Integer, PdfObject> indexedResources = new HashMap();
   private Dictionary parentDict = null;
   protected HashMap<NameKey, PdfObject> pendingEntries = null;
   private HashMap<Integer, PdfStream> streamCache = null;

   ContentBuilder(Document document) {
      super(NameKey.CONTENT_ROOT);
      this.document = document;
      // The catalog reference is reserved up front so that it is known before the catalog itself
      // is written.
      this.rootCatalog = document.reserveReference();
   }

   /**
    * The cache is built only once; resources added after the first flush are not picked up.
    */
   private void buildStreamCache() throws IOException {
      if (this.streamCache == null) {
         this.streamCache = new HashMap();

         for (Integer index : this.indexedResources.keySet()) {
            PdfObject resource = this.indexedResources.get(index);
            if (resource.isArray()) {
               PdfArray array = (PdfArray) resource;
               // Array entries from addIndexed are registered with the document, and the cache
               // keeps the reference to them.
               this.streamCache.put(index, this.document.register(array).getReference());
            } else if (resource instanceof PdfStream) {
               this.streamCache.put(index, (PdfStream) resource);
            }
         }

      }
   }

   void flushToDictionary() throws IOException {
      this.buildStreamCache();
      Dictionary indexedTree = ResourceMerger.build(this.streamCache, this.document);
      if (indexedTree != null) {
         this.put(NameKey.INDEXED_TREE, this.document.register(indexedTree).getReference());
      }

      // Dictionaries are stored by reference; for arrays only the dictionary items are kept, as
      // references, and any other items are dropped.
      if (this.parentDict != null && !this.pendingEntries.isEmpty()) {
         for (Map.Entry<NameKey, PdfObject> entry : this.pendingEntries.entrySet()) {
            PdfObject value = entry.getValue();
            if (value.isDictionary()) {
               this.parentDict.put(entry.getKey(), this.document.register(value).getReference());
               continue;
            }

            if (value.isArray()) {
               PdfArray refs = new PdfArray();
               PdfArray items = (PdfArray) value;

               for (int i = 0; i < items.size(); ++i) {
                  if (items.get(i).isDictionary()) {
                     refs.add(this.document.register(items.getRaw(i)).getReference());
                  }
               }

               this.parentDict.put(entry.getKey(), refs);
            }
         }

         this.put(NameKey.ENTRY_MAP, this.document.register(this.parentDict).getReference());
      }

      if (this.namedResources != null && !this.namedResources.isEmpty()) {
         Dictionary namedTree = NamedResourceMerger.build(this.namedResources, this.document);
         this.put(NameKey.NAMED_TREE, namedTree);
      }

      // Writing comes last so every tree entry put above is part of the catalog.
      this.document.write(this, this.rootCatalog);
   }

   public PdfStream getRootCatalog() {
      return this.rootCatalog;
   }

   public Document getDocument() {
      return this.document;
   }

   void addNamed(String name, PdfObject value) {
      if (this.namedResources == null) {
         this.namedResources = new HashMap();
      }

      this.namedResources.put(name, value);
   }

   void putIndexed(int index, PdfStream stream) {
      this.indexedResources.put(index, stream);
   }

   @Override
   public PdfObject get(NameKey key) {
      // Lookups go to the ROOT sub-dictionary, not this dictionary; a missing root or key gives
      // null.
      Dictionary root = this.getDictionary(NameKey.ROOT);
      return root != null && root.containsKey(key) ? root.lookup(key) : null;
   }

   void addIndexed(int index, PdfStream stream) {
      // The cast assumes that any entry already at this index came from addIndexed and is an
      // array, not a stream stored by putIndexed.
      PdfArray streams = (PdfArray) this.indexedResources.get(index);
      if (streams == null) {
         streams = new PdfArray();
         this.indexedResources.put(index, streams);
      }

      streams.add(stream);
   }
}
