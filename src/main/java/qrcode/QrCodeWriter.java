/*
 * Encodes a non-empty string as a QR code with ZXing's Encoder and scales the result into a
 * BitMatrix. encode checks its arguments and reads optional error-correction and margin hints,
 * defaulting to level L and a four-module quiet zone. It then hands the QRCode to renderMatrix,
 * which picks one integer module size for both axes and centres the symbol in the output.
 */
package qrcode;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import java.util.Map;

public final class QrCodeWriter implements Writer {

    // Renders the encoded matrix with a margin onto a bit matrix of at least the requested size.
    // The encoder's matrix has no margin, so it can't be rendered directly.
    private static BitMatrix renderMatrix(QRCode code, int xx, int yy, int margin) {
        ByteMatrix bM = code.getMatrix();
        if (bM == null) {
            throw new IllegalStateException();
        }

        int inputWidth = bM.getWidth();
        int inputHeight = bM.getHeight();

        int margin2 = margin * 2;
        int qrWidth = inputWidth + margin2;
        int qrHeight = inputHeight + margin2;
        int outputWidth = Math.max(xx, qrWidth);
        int outputHeight = Math.max(yy, qrHeight);

        // Example: a 21×21 matrix with margin 4 is 29 wide, so a 100×100 request gives multiple
        // 100/29 = 3 and left = (100 − 63)/2 = 18. A 0×0 request gives a 29×29 output with
        // multiple 1 and left 4, which is exactly the margin.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Padding includes both the quiet zone and the extra white pixels to accommodate the requested
        // dimensions.
        int left = (outputWidth - (inputWidth * multiple)) / 2;
        int above =  (outputHeight - (inputHeight * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        for (int inputY = 0, outputY = above; inputY < inputHeight; inputY++, outputY+= multiple) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = left; inputX < inputWidth; inputX++, outputX += multiple) {
                // Only dark cells are painted, each as a multiple×multiple square; every other
                // pixel stays unset in the new BitMatrix.
                if (bM.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int xx, int yy) throws WriterException {
        return encode(contents, format, xx, yy, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int xx, int yy, Map<EncodeHintType,?> hints) throws WriterException {

        // Null contents fail here with a NullPointerException from the isEmpty call.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Zero is allowed and yields the symbol at its natural size plus margin.
        if (xx < 0 || yy < 0) {
            throw new IllegalArgumentException(
                    "Requested dimensions are too small: " + xx + 'x' +
                            yy);
        }

        ErrorCorrectionLevel errorLevel = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // The hint may be the enum or its name, because it is matched through toString; an
                // unknown name makes valueOf throw IllegalArgumentException.
                errorLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // A non-numeric margin hint makes parseInt throw NumberFormatException.
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }

        QRCode code = Encoder.encode(contents, errorLevel, hints);
        return renderMatrix(code, xx, yy, quietZone);
    }

}
