package model;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

/** Reads a JSON array of T. */
public interface ListParser<T> {

    /**
     * Returns an ArrayList, so callers can add to it or sort it.
     */
    ArrayList<T> parseList(JsonReader reader) throws IOException;
}
