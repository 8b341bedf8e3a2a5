package norbeto.vcdoctor.entity;

import java.io.Serializable;

/**
 * Serializable advice from a call: diagnosis, instructions, medications and recommendations as
 * free text with plain getters and setters. VideoCallEntity holds a list of these, and Java
 * serialization of that list writes each element, so a non-serializable element there would make
 * writing the whole call fail.
 */
public class TreatmentEntity implements Serializable {

    String Diagnosis;
    String Instructions;
    String Medications;
    String Recommendations;

    public String getDiagnosis() {
        return Diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        Diagnosis = diagnosis;
    }

    public String getInstructions() {
        return Instructions;
    }

    public void setInstructions(String instructions) {
        Instructions = instructions;
    }

    public String getMedications() {
        return Medications;
    }

    public void setMedications(String medications) {
        Medications = medications;
    }

    public String getRecommendations() {
        return Recommendations;
    }

    public void setRecommendations(String recommendations) {
        Recommendations = recommendations;
    }
}
