package com.norriria.models;

/**
 * One bank contact or about-us entry of /Home/getCatogeries/: title, category id, address, phone,
 * mail, and its image, either as the URL name sent by the server or as the bytes stored later in
 * the database.
 */
public class CategoryDetails {

    private String Title;
    private String Category;
    private String Address1;
    private String Address2;
    private String PhoneNo;
    private String Mail;
    private String ImgUrl;
    private byte[] Image;

    public String getAddress1() {
        return Address1;
    }

    public String getAddress2() {
        return Address2;
    }

    public String getCategory() {
        return Category;
    }

    public byte[] getImage() {
        return Image;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public String getMail() {
        return Mail;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public String getTitle() {
        return Title;
    }

    public void setAddress1(String address1) {
        Address1 = address1;
    }

    public void setAddress2(String address2) {
        Address2 = address2;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public void setImage(byte[] image) {
        Image = image;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public void setMail(String mail) {
        Mail = mail;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
