/*
 * Holds one page of diagnosis-code search results with its paging counters, all kept as Strings.
 * The outer object pairs PageCount, PageIndex, PageSize and ItemCount with a list of DiagnosisCode
 * entries. Each entry carries a code, its hierarchy, short and long descriptions, and audit
 * fields. Accessors only store and return values, with no parsing or checks.
 */
package norbeto.vcdoctor.entity.chargeentry;

import java.util.ArrayList;

public class SearchDiagnosisCodeModel {

    private String PageCount;

    private String PageIndex;

    private String PageSize;

    private String ItemCount;

    /**
     * Unlike PayerIdModel, this list is exposed through getList and setList, matching the field
     * name List.
     */
    private ArrayList<DiagnosisCode> List;

    public ArrayList<DiagnosisCode> getList() {
        return List;
    }

    public void setList(ArrayList<DiagnosisCode> list) {
        // Without this., the left side resolves to the field only because the parameter is spelled
        // in lower case. A parameter renamed to List would make this a self-assignment and leave
        // the field unset. The same holds for every setter in DiagnosisCode.
        List = list;
    }

    public String getPageCount() {
        return PageCount;
    }

    public void setPageCount(String PageCount) {
        this.PageCount = PageCount;
    }

    public String getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(String PageIndex) {
        this.PageIndex = PageIndex;
    }

    public String getPageSize() {
        return PageSize;
    }

    public void setPageSize(String PageSize) {
        this.PageSize = PageSize;
    }

    public String getItemCount() {
        return ItemCount;
    }

    public void setItemCount(String ItemCount) {
        this.ItemCount = ItemCount;
    }

    /**
     * As a non-static inner class, a DiagnosisCode instance needs an enclosing
     * SearchDiagnosisCodeModel to be created.
     */
    public class DiagnosisCode {

        /**
         * The field shares its name with the enclosing class. Java keeps type and field names
         * apart, so inside this class DiagnosisCode in an expression means this field.
         */
        private String DiagnosisCode;

        private String Hierarchy;

        private String ShortDescription;

        private String LongDescription;

        private String PracticeId;

        private String Id;

        private String CreatedOn;

        private String CreatedBy;

        private String UpdatedOn;

        private String UpdatedBy;

        private String IsActive;

        public String getDiagnosisCode() {
            return DiagnosisCode;
        }

        public void setDiagnosisCode(String diagnosisCode) {
            DiagnosisCode = diagnosisCode;
        }

        public String getHierarchy() {
            return Hierarchy;
        }

        public void setHierarchy(String hierarchy) {
            Hierarchy = hierarchy;
        }

        public String getShortDescription() {
            return ShortDescription;
        }

        public void setShortDescription(String shortDescription) {
            ShortDescription = shortDescription;
        }

        public String getLongDescription() {
            return LongDescription;
        }

        public void setLongDescription(String longDescription) {
            LongDescription = longDescription;
        }

        public String getPracticeId() {
            return PracticeId;
        }

        public void setPracticeId(String practiceId) {
            PracticeId = practiceId;
        }

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public String getCreatedOn() {
            return CreatedOn;
        }

        public void setCreatedOn(String createdOn) {
            CreatedOn = createdOn;
        }

        public String getCreatedBy() {
            return CreatedBy;
        }

        public void setCreatedBy(String createdBy) {
            CreatedBy = createdBy;
        }

        public String getUpdatedOn() {
            return UpdatedOn;
        }

        public void setUpdatedOn(String updatedOn) {
            UpdatedOn = updatedOn;
        }

        public String getUpdatedBy() {
            return UpdatedBy;
        }

        public void setUpdatedBy(String updatedBy) {
            UpdatedBy = updatedBy;
        }

        public String getIsActive() {
            return IsActive;
        }

        public void setIsActive(String isActive) {
            IsActive = isActive;
        }
    }
}
