/*
 * Reads a contactless EMV payment card through an IProvider that sends APDU commands and returns
 * raw responses. readEmvCard first selects the payment system environment and stores the
 * application label and AID, then selects that AID and reads two records: one is parsed for card
 * number and expiry, the other copied as hex per tag. Every step writes into one map owned by the
 * parser, so each card read needs a new instance; a non-success status just skips a step, while
 * transport errors from the provider propagate.
 */
package ctrip.android.pay.view.nfc;

import ctrip.android.pay.view.nfc.command.APDUCommand;
import ctrip.android.pay.view.nfc.command.APDURequest;
import ctrip.android.pay.view.nfc.enums.EmvTags;
import ctrip.android.pay.view.nfc.enums.TagValueTypeEnum;
import ctrip.android.pay.view.nfc.exception.CommunicationException;
import ctrip.android.pay.view.nfc.model.TLV;
import ctrip.android.pay.view.nfc.util.TLVUtils;
import ctrip.android.pay.view.nfc.util.TransactionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmvCardParser {
    private static final byte[] PPSE = "2PAY.SYS.DDF01".getBytes();
    private final IProvider provider;
    /**
     * Keyed by hex tag, plus the fixed keys holderName, cardNumber and expireDate; handed directly
     * to the caller.
     */
    private HashMap<String, String> mCardFiled = new HashMap<>();

    public EmvCardParser(IProvider provider) {
        this.provider = provider;
    }

    /**
     * The AID select runs only if readWithPSE reports that the AID was stored; otherwise the map
     * is returned with whatever the first step put in it, possibly nothing.
     */
    public HashMap<String, String> readEmvCard() throws CommunicationException {
        boolean result = readWithPSE();
        if (result) {
            readWithAID();
        }
        return mCardFiled;
    }


    private boolean readWithPSE() throws CommunicationException {
        APDURequest requestPSE = new APDURequest(APDUCommand.SELECT, PPSE);
        byte[] ppseResponse = provider.transceive(requestPSE.toBytes());
        if (TransactionUtils.isSucceed(ppseResponse)) {
            List<TLV> tlvs = TLVUtils.loopAllTag(TransactionUtils.removeSuccessTag(ppseResponse));
            TLVUtils.setCardValue(mCardFiled, tlvs, EmvTags.APPLICATION_LABEL, TagValueTypeEnum.TEXT);
            return TLVUtils.setCardValue(mCardFiled, tlvs, EmvTags.AID_CARD, TagValueTypeEnum.BINARY);
        }
        return false;
    }

    private void readWithAID() throws CommunicationException {
        // readWithPSE stored the AID as hex under the hex form of its tag, so it is looked up that
        // way and converted back to bytes for the SELECT payload.
        APDURequest requestSELECT = new APDURequest(APDUCommand.SELECT, TransactionUtils.fromString(mCardFiled.get(TransactionUtils.toHex(EmvTags.AID_CARD.getTagBytes()))));
        byte[] apduResponse = provider.transceive(requestSELECT.toBytes());
        if (TransactionUtils.isSucceed(apduResponse)) {
            readTrack(1);
            readTrack(2);
        }
    }

    private void readTrack(int sfi) throws CommunicationException {
        APDURequest requestAFL = new APDURequest(APDUCommand.READ_RECORD, sfi, 12, 0x00);
        byte[] afl = provider.transceive(requestAFL.toBytes());
        if (TransactionUtils.isSucceed(afl)) {
            byte[] afl_value = TransactionUtils.removeSuccessTag(afl);
            // Record 1 is searched for track-2 equivalent data; any other record is copied tag by
            // tag.
            if (sfi == 1) {
                extractTrack1Data(afl_value);
            } else {
                extractTrack2Data(afl_value);
            }
        }
    }

    /**
     * Example: hex "1234567890123456D25121011" gives group 1 "1234567890123456" (up to 19 digits
     * before the D separator) and group 2 "2512", the four digits after it.
     */
    private static final Pattern TRACK2_PATTERN = Pattern.compile("([0-9]{1,19})D([0-9]{4})([0-9]{3})?(.*)");

    private void extractTrack2Data(byte[] afl_value) {
        List<TLV> tlvs = TLVUtils.loopAllTag(afl_value);
        for (TLV tlv : tlvs) {
            // Constructed tags are skipped. Tag 5F20 is stored as text under "holderName"; every
            // other primitive tag is stored as hex under its hex tag.
            if (!tlv.getTag().isConstructed()) {
                if (TransactionUtils.toHex(tlv.getTag().getTagBytes()).equalsIgnoreCase("5f20")) {
                    mCardFiled.put("holderName", new String(tlv.getValueBytes()));
                } else {
                    mCardFiled.put(TransactionUtils.toHex(tlv.getTag().getTagBytes()), TransactionUtils.toHex(tlv.getValueBytes()));
                }
            }
        }
    }

    private void extractTrack1Data(byte[] afl_value) {
        List<TLV> tlvs = TLVUtils.loopAllTag(afl_value);
        byte[] value = TLVUtils.getTagValue(tlvs, EmvTags.TRACK_2_EQV_DATA);
        if (value != null) {
            String track2 = TransactionUtils.toHex(value);
            Matcher matcher = TRACK2_PATTERN.matcher(track2);
            if (matcher.find()) {
                mCardFiled.put("cardNumber", matcher.group(1));
                mCardFiled.put("expireDate", matcher.group(2));
            }
        }
    }

}
