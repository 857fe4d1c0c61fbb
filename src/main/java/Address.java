/*
 * Holds the six text fields of a postal address, each starting as an empty string, and copies them
 * to and from a data stream. read and write handle the fields in one order: name, house, street,
 * postal code, city, country. They must stay in step, because the stored form carries no field
 * names or count. write goes through SettingsStore.writeString, while read calls readUTF directly.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A postal address: the recipient's name, house, street, postal code, city and country.
 */
public class Address {
    private String name = "";
    private String house = "";
    private String street = "";
    private String postalCode = "";
    private String city = "";
    private String country = "";

    /**
     * Overwrites the fields one by one, so a stream that ends early leaves the fields read before
     * it replaced and throws from readUTF.
     */
    public void read(DataInputStream in) throws IOException {
        name = in.readUTF();
        house = in.readUTF();
        street = in.readUTF();
        postalCode = in.readUTF();
        city = in.readUTF();
        country = in.readUTF();
    }

    public void write(DataOutputStream out) throws IOException {
        SettingsStore.writeString(out, name);
        SettingsStore.writeString(out, house);
        SettingsStore.writeString(out, street);
        SettingsStore.writeString(out, postalCode);
        SettingsStore.writeString(out, city);
        SettingsStore.writeString(out, country);
    }

    public String getName() {
        return name;
    }

    /**
     * The setters store the value as given, without checking for null, and write later passes it
     * to SettingsStore.writeString.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
