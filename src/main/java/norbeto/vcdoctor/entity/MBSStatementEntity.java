package norbeto.vcdoctor.entity;

import java.util.List;

/**
 * Read-only reply holding a status and a list of statements, each with a serial number,
 * description, date and file name as strings.
 */
public class MBSStatementEntity {

    String Status;
    List<Data> Data;

    public String getStatus() {
        return Status;
    }

    /**
     * Hands back the stored list itself, so changes a caller makes are seen here; null until
     * filled.
     */
    public List<Data> getData() {
        return Data;
    }

    public static class Data {

        String Sno;
        String Description;
        String StatementDate;
        String FileName;

        public String getSno() {
            return Sno;
        }

        public String getDescription() {
            return Description;
        }

        public String getStatementDate() {
            return StatementDate;
        }

        public String getFileName() {
            return FileName;
        }
    }
}
