package com.prideza.sdk2.command;

import static org.junit.Assert.assertEquals;

import com.prideza.sdk2.util.HexUtil;

import org.junit.Test;

import java.nio.charset.Charset;

/** ESC/POS bytes for the pieces of the receipt BookActivity builds. */
public class EscCommandTest {

    private static final Charset GBK = Charset.forName("GBK");

    @Test
    public void titleBlockSetsModesAndEncodesChineseAsGbk() {
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addPrintAndFeedLines((byte) 3);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addText("票据测试\n");
        esc.addPrintAndLineFeed();
        esc.addSelectPrintModes(EscCommand.FONT.FONTB, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
        esc.addSelectCharacterFont(EscCommand.FONT.FONTB);
        esc.addGeneratePlus(EscCommand.FOOT.F2, (byte) 255, (byte) 255);
        esc.addCutPaper();
        assertEquals("1B 40 1B 64 03 1B 61 01 1B 21 30 "
                        + HexUtil.hex("票据测试\n".getBytes(GBK)) + " 0A 1B 21 89 1B 61 02 1B 4D 01 "
                        + "1B 70 00 FF FF 1D 56 01",
                HexUtil.hex(esc.getBytes()));
    }

    @Test
    public void barcodeAndQrBlocksCarryTheirDataLengths() {
        EscCommand esc = new EscCommand();
        esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
        esc.addSetBarcodeHeight((byte) 60);
        esc.addSetBarcodeWidth((byte) 2);
        esc.addCODE128(esc.genCodeB("barcode128"));
        esc.addSelectErrorCorrectionLevelForQRCode((byte) 0x31);
        esc.addSelectSizeOfModuleForQRCode((byte) 4);
        esc.addStoreQRCodeData("www.smarnet.cc");
        esc.addPrintQRCode();
        assertEquals("1D 48 02 1D 68 3C 1D 77 02 "
                        + "1D 6B 49 0C " + HexUtil.hex("{Bbarcode128".getBytes(GBK)) + " "
                        + "1D 28 6B 03 00 31 45 31 1D 28 6B 03 00 31 43 04 "
                        + "1D 28 6B 11 00 31 50 30 " + HexUtil.hex("www.smarnet.cc".getBytes(GBK)) + " "
                        + "1D 28 6B 03 00 31 51 30",
                HexUtil.hex(esc.getBytes()));
    }
}
