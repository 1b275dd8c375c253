package app.pdfmodel;

/**
 * Turns a page into a form XObject that carries the page's resources, box, group, matrix and
 * content.
 */
public class FormTemplate extends PageBase {
    public static final IntNumber ZERO_INT;
    public static final IntNumber ONE_INT;
    public static final MatrixValue IDENTITY_MATRIX;

    FormTemplate(PageNode page, int level) {
        this.put(NameKey.TYPE, NameKey.XOBJECT);
        this.put(NameKey.SUBTYPE, NameKey.FORM);
        this.put(NameKey.RESOURCES, page.getResources());
        this.put(NameKey.BBOX, new ResourceRef(page.getBBox()));
        this.put(NameKey.FORM_TYPE, ONE_INT);
        if (page.getGroup() != null) {
            this.put(NameKey.GROUP, page.getGroup().toPdfObject());
        }

        // Bounds are updated before the matrix is read so that the matrix reflects them.
        page.updateBounds();
        PdfArray matrix = page.getMatrix();
        // A page without a matrix gets the identity matrix.
        if (matrix == null) {
            this.put(NameKey.MATRIX, IDENTITY_MATRIX);
        } else {
            this.put(NameKey.MATRIX, matrix);
        }

        byte[] content = page.getContentBytes(null);
        this.bytes = content;
        // The length is that of the raw content, taken before compression.
        this.put(NameKey.LENGTH, new IntNumber(content.length));
        if (page.getFilter() != null) {
            this.setFilter(page.getFilter());
        }

        this.compress(level);
    }

    static {
        ZERO_INT = new IntNumber(0);
        ONE_INT = new IntNumber(1);
        IDENTITY_MATRIX = new MatrixValue("[1 0 0 1 0 0]");
    }
}
