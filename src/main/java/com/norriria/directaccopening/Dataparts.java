/*
 * Holds a code and a display name as a simple pair, with getters, setters and a printable form.
 */
package com.norriria.directaccopening;

public class Dataparts {

    private String Code, DisplayName;

    public Dataparts(String Code, String DisplayName) {
        this.Code = Code;
        this.DisplayName = DisplayName;
    }

    public Dataparts() {
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String parentCode) {
        this.Code = parentCode;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String name) {
        this.DisplayName = name;
    }

    @Override
    public String toString() {
        // A pair ("01", "Savings") prints as {Code='01' DisplayName='Savings'}, with a space and
        // no comma between the two fields.
        return "{" +
                "Code='" + Code + '\'' +
                " DisplayName='" + DisplayName + '\'' +
                '}';
    }
}
