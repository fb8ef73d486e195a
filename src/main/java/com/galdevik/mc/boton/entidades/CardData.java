/*
 * Holds one saved card as a record whose key is the brand code and whose value is the alias, plus
 * the masked PAN, brand, email, token id and a card validation number. Every constructor runs
 * reset first, so string fields start empty and the brand starts as MASTERCARD. The track, KSN,
 * expiry and cardholder fields are private with no setters here and are written only by reset;
 * toString prints them for logging. getValue falls back to the brand label when no alias is
 * stored.
 */
package com.galdevik.mc.boton.entidades;

import com.galdevik.mc.boton.libreria.StringUtils;
import com.galdevik.mc.boton.model.CardBrand;
import com.galdevik.mc.boton.model.Record;

public final class CardData extends Record {
	private String formatId;
	String maskedPan;
	private String expiryDate;
	private String cardholderName;
	private String ksn;
	private String serviceCode;
	private String encryptedTrack1;
	private String encryptedTrack2;
	private String encryptedTrack3;
	private int trackLength1;
	private int trackLength2;
	private int trackLength3;
	private String partialTrack;
	private String encryptedTracks;
	private CardBrand brand;
	private String email;
	private int cardValidation;
	private String tokenId;
	
	public CardData() {
		reset();
	}
	
	public CardData(CardBrand brand, String alias, String maskedPan) {
		// email defaults to an empty string.
		this(brand, alias, maskedPan, "");
	}

	public CardData(CardBrand brand, String alias, String maskedPan, String email) {
		reset();

		// The alias is kept as the record value.
		setKey(brand.getCode());
		// The brand field set by reset is replaced here, so getBrand and the getValue fallback
		// follow the given brand.
		this.brand = brand;
		setValue(alias);
		this.maskedPan = maskedPan;
		// email is set only here, so after the no-arg constructor it stays null.
		this.email=email;
	}

	/**
	 * All card fields start empty, the brand starts as MASTERCARD and the card validation starts at 1.
	 */
	private void reset() {
		tokenId = "";
		formatId = "";
		maskedPan = "";
		expiryDate = "";
		cardholderName = "";
		ksn = "";
		serviceCode = "";
		encryptedTrack1 = "";
		encryptedTrack2 = "";
		encryptedTrack3 = "";
		trackLength1 = 0;
		trackLength2 = 0;
		trackLength3 = 0;
		partialTrack = "";
		encryptedTracks = "";
		brand = CardBrand.MASTERCARD;
		cardValidation = 1;
	}

	/**
	 * A card built with a blank alias reports its brand's label, so a MASTERCARD card with alias
	 * "" shows the MASTERCARD label instead of an empty name.
	 */
	@Override
	public final String getValue() {
		if (StringUtils.isBlank(super.getValue()))
			return brand.getLabel();
		else
			return super.getValue();
	}

	public final String getMaskedPan() {
		return maskedPan;
	}

	public final CardBrand getBrand() {
		return brand;
	}

	@Override
	public final String toString() {
		// Builds a single dump of every field, with a line break after the KSN, and the brand
		// shown through its label.
		String str = "";
		str += "marca " + brand.getLabel() + " ";
		str += "format_id " + formatId + " ";
		str += "maskedPan " + maskedPan + " ";
		str += "expiry_date " + expiryDate + " ";
		str += "cardholder_name " + cardholderName + " ";
		str += "ksn " + ksn + "\n";
		str += "service_code " + serviceCode + " ";
		str += "track_1_length " + 0 + " ";
		str += "track_2_length " + 0 + " ";
		str += "track_3_length " + 0 + " ";
		str += "encrypted_tracks " + encryptedTracks + " ";
		str += "encrypted_track_1 " + encryptedTrack1 + " ";
		str += "encrypted_track_2 " + encryptedTrack2 + " ";
		str += "encrypted_track_3 " + encryptedTrack3 + " ";
		str += "partial_track " + partialTrack + " ";
		return str;
	}

	public final String getTokenId() {
		return tokenId;
	}

	public final void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public final String getEmail() {
		return email;
	}

	public final int getCardValidation() {
		return cardValidation;
	}

	public final void setCardValidation(int cardValidation) {
		this.cardValidation = cardValidation;
	}
}
