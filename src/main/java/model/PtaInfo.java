/*
 * Holds one public transport authority as the app stores it, with its product media, payment
 * methods and client features, and turns it into the content-provider writes that replace its
 * stored rows. Gson skips transient fields, so those come from the constructor, setters or direct
 * assignment, with images decoded by readImage. toOperations deletes the PTA's child rows and its
 * PTATable row by id before inserting, and the child inserts back-reference the new PTATable
 * insert's position. equals compares what toOperations stores.
 */
package model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.util.Base64;
import android.util.JsonReader;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import provider.ProviderContract;

/**
 * The public transport authority (PTA) the app sells for. companyNumber is its
 * country, network and company number run together ("047001012"); images are Base64 in JSON.
 */
public final class PtaInfo {

    /** X-Fara-Dataset-Status-Base of the last PTA reply. */
    public static String datasetStatusBase;
    /** X-Fara-Dataset-Base-Version of the last PTA reply. */
    public static String version;

    /**
     * Gson maps the JSON key ptaId to this field.
     */
    @SerializedName("ptaId")
    public final String id;
    public final String name;
    public final transient String companyNumber;
    public final String organisationNumber;
    /**
     * Raw image bytes; readImage turns a Base64 JSON string into such an array.
     */
    public final transient byte[] logo;
    public final transient byte[] cardGraphics;
    public final String profileColor;
    public final String information;
    /**
     * Stored as the PTATable etag column; it and paymentModesEtag take part in both equals and
     * hashCode.
     */
    public transient String etag;
    /** ETag of the payment-method list stored with the PTA. */
    public transient String paymentModesEtag;
    public transient int preferredPaymentMethod;
    /**
     * 0 means none is set: productMedium then falls back to the first medium of productMedia.
     */
    public transient int preferredProductMedium;
    /**
     * Starts empty; setProductMedia replaces it with the caller's own list rather than a copy.
     */
    public transient List<TicketSettings> productMedia = new ArrayList<>();
    public transient List<PaymentMethod> paymentMethods = new ArrayList<>();
    /** The PTA's client features by name (PTAClientFeature), e.g. MANUAL_ACTIVATION. */
    public transient List<String> clientFeatures = new ArrayList<>();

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

    public void setProductMedia(List<TicketSettings> productMedia) {
        this.productMedia = productMedia;
    }

    /** The PTA's payment method with the given id, else its first. */
    public PaymentMethod getPaymentMethod(int id) {
        // Searches by code; with codes [3, 5] and id 7, the method with code 3 is returned. An
        // empty list makes get(0) throw IndexOutOfBoundsException.
        for (PaymentMethod method : paymentMethods) {
            if (method.code == id) {
                return method;
            }
        }
        return paymentMethods.get(0);
    }

    /** The product medium the app sells on: the PTA's preferred one, else its first. */
    public int productMedium() {
        // Preferred 2 gives 2; preferred 0 with media codes [4, 1] gives 4; preferred 0 with no
        // media gives 0.
        return preferredProductMedium != 0 || productMedia.isEmpty() ? preferredProductMedium : productMedia.get(0).code;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    /**
     * The writes that replace this PTA's stored rows (PTATable, its product media, payment methods
     * and client features) with this one; the child rows point at the new PTATable row's _id.
     */
    public ArrayList<ContentProviderOperation> toOperations(String authority) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String[] ptaId = {id};
        // Finds child rows through the PTATable row with this id, so these deletes must run before
        // that row is deleted below.
        String ofPta = "pta IN (SELECT _id FROM PTATable WHERE id=?)";
        operations.add(ContentProviderOperation.newDelete(ProviderContract.build(authority, "PTAProductMediumTable"))
                .withSelection(ofPta, ptaId).build());
        operations.add(ContentProviderOperation.newDelete(PaymentMethod.Uris.forDataset(authority))
                .withSelection(ofPta, ptaId).build());
        operations.add(ContentProviderOperation.newDelete(ProviderContract.build(authority, "PTAClientFeature"))
                .withSelection(ofPta, ptaId).build());
        // Last of the four deletes, since the child deletes above need this row for their
        // subquery.
        operations.add(ContentProviderOperation.newDelete(ProviderContract.build(authority, "PTATable"))
                .withSelection("id=?", ptaId).build());
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("companyNumber", companyNumber);
        values.put("organisationNumber", organisationNumber);
        values.put("logo", logo);
        values.put("travelcardImage", cardGraphics);
        values.put("color", profileColor);
        values.put("information", information);
        values.put("preferredPaymentMethod", preferredPaymentMethod);
        values.put("preferredProductMedium", preferredProductMedium);
        values.put("etag", etag);
        values.put("paymentMethodsEtag", paymentModesEtag);
        // Taken before the add, so it is the index of the PTATable insert; each child's
        // back-reference puts that insert's new row id into its pta column.
        int ptaRow = operations.size();
        operations.add(ContentProviderOperation.newInsert(ProviderContract.build(authority, "PTATable"))
                .withValues(values).build());
        for (TicketSettings medium : productMedia) {
            operations.add(ContentProviderOperation.newInsert(ProviderContract.build(authority, "PTAProductMediumTable"))
                    .withValueBackReference("pta", ptaRow)
                    .withValue("mediumId", medium.code).build());
        }
        for (String feature : clientFeatures) {
            operations.add(ContentProviderOperation.newInsert(ProviderContract.build(authority, "PTAClientFeature"))
                    .withValueBackReference("pta", ptaRow)
                    .withValue("name", feature).build());
        }
        // paymentType is stored as the enum name, which PaymentMethod.fromCursor reads back with
        // valueOf; a null type stays null.
        for (PaymentMethod method : paymentMethods) {
            operations.add(ContentProviderOperation.newInsert(PaymentMethod.Uris.forDataset(authority))
                    .withValueBackReference("pta", ptaRow)
                    .withValue("id", method.code)
                    .withValue("name", method.name)
                    .withValue("paymentType", method.type == null ? null : method.type.name()).build());
        }
        return operations;
    }

    /** Equal when everything stored of the two is: the PTA row, its media ids, payment methods and client features. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PtaInfo)) {
            return false;
        }
        PtaInfo pta = (PtaInfo) other;
        // Byte arrays compare by content; media and payment methods compare as ordered key lists,
        // so the same entries in another order are unequal.
        return Objects.equals(id, pta.id) && Objects.equals(name, pta.name)
                && Objects.equals(companyNumber, pta.companyNumber)
                && Objects.equals(organisationNumber, pta.organisationNumber)
                && Arrays.equals(logo, pta.logo) && Arrays.equals(cardGraphics, pta.cardGraphics)
                && Objects.equals(profileColor, pta.profileColor) && Objects.equals(information, pta.information)
                && preferredPaymentMethod == pta.preferredPaymentMethod
                && preferredProductMedium == pta.preferredProductMedium
                && Objects.equals(etag, pta.etag) && Objects.equals(paymentModesEtag, pta.paymentModesEtag)
                && keys(productMedia, paymentMethods).equals(keys(pta.productMedia, pta.paymentMethods))
                && clientFeatures.equals(pta.clientFeatures);
    }

    @Override
    public int hashCode() {
        // Uses only id and the two etags, which equals also compares, so equal objects get equal
        // hashes.
        return Objects.hash(id, etag, paymentModesEtag);
    }

    /**
     * Media come first, then methods; medium 1 and method 3 of type VIPPS named Vipps give "medium
     * 1" and "method 3 VIPPS Vipps".
     */
    private static List<String> keys(List<TicketSettings> media, List<PaymentMethod> methods) {
        List<String> keys = new ArrayList<>();
        for (TicketSettings medium : media) {
            keys.add("medium " + medium.code);
        }
        for (PaymentMethod method : methods) {
            keys.add("method " + method.code + " " + method.type + " " + method.name);
        }
        return keys;
    }

    /**
     * Reads the next JSON string and decodes it as Base64; a JSON null or malformed Base64 makes
     * it throw.
     */
    public static byte[] readImage(JsonReader reader) throws IOException {
        return Base64.decode(reader.nextString(), Base64.DEFAULT);
    }
}
