/*
 * Holds one page of payer records together with its paging counters, with every value, counts
 * included, kept as a String so callers must parse them. The outer object carries PageCount,
 * PageIndex, PageSize and ItemCount beside a list of PayerId entries. Each PayerId is a plain
 * holder of address, identity and audit strings reached through getters and setters. No method
 * validates or converts anything, so whatever is set is returned unchanged, null included.
 */
package norbeto.vcdoctor.entity.chargeentry;

import java.util.ArrayList;

public class PayerIdModel {

    private String PageCount;

    private String PageIndex;

    private String PageSize;

    private String ItemCount;

    /**
     * The field is named List while its accessors are getPayerIdArrayList and setPayerIdArrayList.
     * Code that maps by field name sees the key List, and bean-style code sees PayerIdArrayList,
     * so renaming either side changes only one of those views.
     */
    private ArrayList<PayerId> List;

    public ArrayList<PayerId> getPayerIdArrayList() {
        return List;
    }

    public void setPayerIdArrayList(ArrayList<PayerId> thisPayerIdArrayList) {
        // Stores the caller's list reference itself, so later changes the caller makes to that
        // list show through this model.
        this.List = thisPayerIdArrayList;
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
     * Being a non-static inner class, a PayerId can only be created through an enclosing
     * PayerIdModel instance, as in model.new PayerId().
     */
    public class PayerId {

        /**
         * Fields have no access modifier, so code in the same package can read or write them
         * directly without going through these accessors.
         */
        String Address1;

        public String getAddress1() {
            return Address1;
        }

        public void setAddress1(String address1) {
            Address1 = address1;
        }

        String AreaCode;

        String City;

        String CreatedBy;

        String CreatedOn;

        String Id;

        String IsActive;

        /**
         * PayerID and Id are separate fields with separate accessors; getId returns Id, not
         * PayerID.
         */
        String PayerID;

        String PayerName;

        String StateName;

        String webUrl;

        String PracticeId;

        String UpdatedOn;

        String UpdatedBy;

        String ZipCode;

        public String getPayerID() {
            return PayerID;
        }

        public void setPayerID(String PayerID) {
            this.PayerID = PayerID;
        }

        public String getPayerName() {
            return PayerName;
        }

        public void setPayerName(String PayerName) {
            this.PayerName = PayerName;
        }

        public String getCity() {
            return City;
        }

        public void setCity(String City) {
            this.City = City;
        }

        public String getStateName() {
            return StateName;
        }

        public void setStateName(String StateName) {
            this.StateName = StateName;
        }

        public String getAreaCode() {
            return AreaCode;
        }

        public void setAreaCode(String AreaCode) {
            this.AreaCode = AreaCode;
        }

        public String getZipCode() {
            return ZipCode;
        }

        public void setZipCode(String ZipCode) {
            this.ZipCode = ZipCode;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public void setWebUrl(String webUrl) {
            this.webUrl = webUrl;
        }

        public String getPracticeId() {
            return PracticeId;
        }

        public void setPracticeId(String PracticeId) {
            this.PracticeId = PracticeId;
        }

        public String getId() {
            return Id;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public String getCreatedOn() {
            return CreatedOn;
        }

        public void setCreatedOn(String createdOn) {
            this.CreatedOn = createdOn;
        }

        public String getCreatedBy() {
            return CreatedBy;
        }

        public void setCreatedBy(String createdBy) {
            this.CreatedBy = createdBy;
        }

        public String getUpdatedOn() {
            return UpdatedOn;
        }

        public void setUpdatedOn(String updatedOn) {
            this.UpdatedOn = updatedOn;
        }

        public String getUpdatedBy() {
            return UpdatedBy;
        }

        public void setUpdatedBy(String updatedBy) {
            this.UpdatedBy = updatedBy;
        }

        public String getIsActive() {
            return IsActive;
        }

        public void setIsActive(String isActive) {
            this.IsActive = isActive;
        }
    }
}
