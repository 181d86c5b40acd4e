package model;

import java.io.Serializable;

/** The bus event by which a purchase step hands its host the finished ticket. */
public final class DataTicket implements Serializable {
}
