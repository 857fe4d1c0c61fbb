/**
 * Thrown when an upload reply carries no "Postcard" resume offset; the upload is then retried
 * with a new document id.
 */
public class MissingPostcardException extends Exception {
}
