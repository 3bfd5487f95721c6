/*
 * Plain holder for one student's string fields, each null until its setter runs and stored without
 * checks; StudentProfileAdapter shows the name in each row and copies most fields into the profile
 * Intent.
 */
package com.prinotra.amsonboard.beenclasses;

public class StudentBeen {
    /**
     * Sent to the profile screen as the "id" extra.
     */
    private String student_id;
    private String student_roll_no;
    /**
     * The only field shown in the list row itself.
     */
    private String student_student_name;
    private String student_school_name;
    private String student_class;
    private String student_address;
    private String student_parent_name;
    private String student_contact_no;
    /**
     * Sent as the "emergencycontactnum" extra; the spelling of the name is kept in its getter and
     * setter.
     */
    private String student_emergancy_no;
    /**
     * StudentProfileAdapter does not read this field; the image it passes comes from preferences
     * instead.
     */
    private String student_immage;
    /**
     * Not among the fields StudentProfileAdapter copies into the profile Intent.
     */
    private String student_pickuppoint;


    public String getStudent_pickuppoint() {
        return student_pickuppoint;
    }

    public void setStudent_pickuppoint(String student_pickuppoint) {
        this.student_pickuppoint = student_pickuppoint;
    }

    public String getStudent_immage() {
        return student_immage;
    }

    public void setStudent_immage(String student_immage) {
        this.student_immage = student_immage;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getStudent_roll_no() {
        return student_roll_no;
    }

    public void setStudent_roll_no(String student_roll_no) {
        this.student_roll_no = student_roll_no;
    }

    public String getStudent_student_name() {
        return student_student_name;
    }

    public void setStudent_student_name(String student_student_name) {
        this.student_student_name = student_student_name;
    }

    public String getStudent_school_name() {
        return student_school_name;
    }

    public void setStudent_school_name(String student_school_name) {
        this.student_school_name = student_school_name;
    }

    public String getStudent_class() {
        return student_class;
    }

    public void setStudent_class(String student_class) {
        this.student_class = student_class;
    }

    public String getStudent_address() {
        return student_address;
    }

    public void setStudent_address(String student_address) {
        this.student_address = student_address;
    }

    public String getStudent_parent_name() {
        return student_parent_name;
    }

    public void setStudent_parent_name(String student_parent_name) {
        this.student_parent_name = student_parent_name;
    }

    public String getStudent_contact_no() {
        return student_contact_no;
    }

    public void setStudent_contact_no(String student_contact_no) {
        this.student_contact_no = student_contact_no;
    }

    public String getStudent_emergancy_no() {
        return student_emergancy_no;
    }

    public void setStudent_emergancy_no(String student_emergancy_no) {
        this.student_emergancy_no = student_emergancy_no;
    }
}
