package model;

import cert.CertRecord;

/**
 * The user's certificate as the signing pages (auction, trust, eDDA) read it: the record of
 * support.CertificateChecker's store.
 */
public class AuctionSession extends CertRecord {
}
