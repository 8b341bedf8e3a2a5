/*
 * Pairs a string id with a name; both are set and read directly and are null until set.
 */
package norbeto.vcdoctor.entity;

public class CommentEntity {

    String Id;
    String Name;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
