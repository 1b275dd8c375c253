package model;

/**
 * A file or folder name, and whether it is a folder. With no setters, both are fixed at construction.
 */
public class FileItem {

    private String name;
    private boolean directory;

    public FileItem() { }

    public FileItem(String name, boolean directory) {
        this.name = name;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return directory;
    }
}
