package model;

import android.util.Base64;
import android.util.JsonReader;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;

/**
 * Own piece: the public transport authority (PTA) the app sells for. companyNumber is its
 * country, network and company number run together ("047001012"); images are Base64 in JSON.
 */
public final class PtaInfo {

    /** X-Fara-Dataset-Status-Base of the last PTA reply. */
    public static String datasetStatusBase;

    @SerializedName("ptaId")
    public final String id;
    public final String name;
    public final transient String companyNumber;
    public final String organisationNumber;
    public final transient byte[] logo;
    public final transient byte[] cardGraphics;
    public final String profileColor;
    public final String information;
    public transient String etag;

    public PtaInfo(String id, String name, String companyNumber, String organisationNumber, byte[] logo,
            byte[] cardGraphics, String profileColor, String information) {
        this.id = id;
        this.name = name;
        this.companyNumber = companyNumber;
        this.organisationNumber = organisationNumber;
        this.logo = logo;
        this.cardGraphics = cardGraphics;
        this.profileColor = profileColor;
        this.information = information;
    }

    public static byte[] readImage(JsonReader reader) throws IOException {
        return Base64.decode(reader.nextString(), Base64.DEFAULT);
    }
}
