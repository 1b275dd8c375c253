package app.pdfmodel;

public class SettableNode extends TypedBase {
   protected int level = 0;
   protected String text = null;

   public SettableNode() {
      this.type = NameKey.DEFAULT_TYPE;
   }

   /**
    * Copies the type, level and text of another node on top of what the base copy holds.
    */
   public SettableNode(SettableNode other) {
      super(other);
      this.type = other.type;
      this.level = other.level;
      this.text = other.getText();
   }

   public String getText() {
      return this.text;
   }

   public int getLevel() {
      return this.level;
   }

   /**
    * Replaces the type set by the constructor; the no-argument constructor starts with the default
    * type.
    */
   @Override
   public void setType(NameKey type) {
      this.type = type;
   }

   @Override
   public NameKey getType() {
      return this.type;
   }
}
