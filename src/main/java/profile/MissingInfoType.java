package profile;

/**
 * The first piece of the user's profile still missing.
 */
public enum MissingInfoType {
    SEX,
    AGE
}
