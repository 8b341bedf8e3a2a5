package norbeto.vcdoctor.entity;

/**
 * Read-only record of one uploaded profile document with name, description, file id, creation date
 * and an active flag as text. With no setters, its package-private fields are filled only from
 * this package or by reflection.
 */
public class ProfileUploadDocModel {

    String Id;
    String DocumentName;
    String Description;
    String FileId;
    String CreatedDate;
    String IsActive;

    public String getId() {
        return Id;
    }

    public String getDocumentName() {
        return DocumentName;
    }

    public String getDescription() {
        return Description;
    }

    public String getFileId() {
        return FileId;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getIsActive() {
        return IsActive;
    }
}
