/*
 * Plain holder for a category's integer id and name. The no-argument constructor leaves id at 0
 * and name null until setters run.
 */
package model;

public class Category {

    private String name;

    private int id;

    public Category() {

    }

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

}
