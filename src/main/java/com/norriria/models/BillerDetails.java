package com.norriria.models;

/**
 * Input rules of one biller field: regex, internal name, data type, length limits and whether it
 * is mandatory. All values are kept as the Strings the server sends.
 */
public class BillerDetails {

    private String Regex;
    private String InternalName;
    private String DataType;
    private String MaxLength;
    private String MinLength;
    private String IsMandatory;

    public String getDataType() {
        return DataType;
    }

    public String getMaxLength() {
        return MaxLength;
    }

    public String getMinLength() {
        return MinLength;
    }

    public String getRegex() {
        return Regex;
    }

    public void setDataType(String dataType) {
        DataType = dataType;
    }

    public void setInternalName(String internalName) {
        InternalName = internalName;
    }

    public void setIsMandatory(String isMandatory) {
        IsMandatory = isMandatory;
    }

    public void setMaxLength(String maxLength) {
        MaxLength = maxLength;
    }

    public void setMinLength(String minLength) {
        MinLength = minLength;
    }

    public void setRegex(String regex) {
        Regex = regex;
    }
}
