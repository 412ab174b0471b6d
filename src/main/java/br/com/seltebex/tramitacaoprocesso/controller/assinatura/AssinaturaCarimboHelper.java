/*
 * Computes where signature stamps can be placed on a PDF page and renders the QR code that goes in
 * them, using ZXing and PDFBox. The bottom layout yields 32 candidate rectangles in 8 rows of 4,
 * lowest row first and left to right within each row. The top layout yields 4 rectangles flush
 * with the top edge. Horizontal offsets are capped at the right margin in both layouts, and
 * vertical offsets are capped only in the bottom layout.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoBusinessException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class AssinaturaCarimboHelper {

    private AssinaturaCarimboHelper() {}

    public static PDImageXObject gerarQRCode(PDDocument document, String url) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, 1); // Margem do QR code
            // The URL is encoded as a 120 by 120 QR matrix with a one-module quiet zone. It is
            // then written as PNG bytes, which PDFBox embeds as an image tied to the given
            // document.
            BitMatrix matrix = new QRCodeWriter().encode(
                    url,
                    BarcodeFormat.QR_CODE,
                    120,
                    120,
                    hints
            );

            BufferedImage image = MatrixToImageWriter.toBufferedImage(matrix);
            var baos = new ByteArrayOutputStream();
            ImageIO.write(image, "PNG", baos);
            byte[] qrBytes = baos.toByteArray();
            return PDImageXObject.createFromByteArray(document, qrBytes, "qr");
        } catch (WriterException | IOException e) {
            // The underlying cause is dropped, so only the fixed message reaches the caller.
            throw new TramitacaoProcessoBusinessException("Erro ao gerar QR code assinatura.");
        }
    }

    public static List<PDRectangle> getPositions(final AssinaturaIncrementalControlador.Medidas medidas) {
        return getPositions(medidas.pageBox(), medidas.width(), medidas.height(), medidas.margin());
    }

    public static List<PDRectangle> getPositionsTop(final AssinaturaIncrementalControlador.Medidas medidas) {
        return getPositionsTop(medidas.pageBox(), medidas.width(), medidas.height(), medidas.margin());
    }

    /* As melhores posicoes encontram-se de baixo para o topo */
    public static List<PDRectangle> getPositions(
            final PDRectangle pageBox,
            final float width,
            final float height,
            final float margin
    ) {
        // Rows 0 to 7 are flattened in order, so callers that take the first free rectangle fill
        // the page from the bottom up.
        return Stream.of(
                        getLinha(pageBox, width, height, margin, 0),
                        getLinha(pageBox, width, height, margin, 1),
                        getLinha(pageBox, width, height, margin, 2),
                        getLinha(pageBox, width, height, margin, 3),
                        getLinha(pageBox, width, height, margin, 4),
                        getLinha(pageBox, width, height, margin, 5),
                        getLinha(pageBox, width, height, margin, 6),
                        getLinha(pageBox, width, height, margin, 7)
                )
                .flatMap(Collection::stream)
                .toList();
    }

    public static List<PDRectangle> getPositionsTop(
            final PDRectangle pageBox,
            final float width,
            final float height,
            final float margin
    ) {
        return List.of(
                getTopPageBoxPosition(pageBox, width, height, margin, 0),
                getTopPageBoxPosition(pageBox, width, height, margin, 1),
                getTopPageBoxPosition(pageBox, width, height, margin, 2),
                getTopPageBoxPosition(pageBox, width, height, margin, 3)
        );
    }

    private static PDRectangle getBottomPageBoxPosition(
            PDRectangle pageBox, float width, float height, float margin,
            final float widthMultiplier,
            final float heightMultiplier
    ) {
        // Column i starts at margin + i*(width + margin), capped at pageWidth - width - margin.
        // For a page 595 wide, width 150 and margin 20, columns give 20, 190, 360, and 530 capped
        // to 425, so the last two overlap.
        float posX = pageBox.getLowerLeftX() + Math.min(pageBox.getWidth() - width - margin, margin + (widthMultiplier * width) + (widthMultiplier * margin));
        // Rows step by height plus only a tenth of the margin, so they sit closer together than
        // columns. With height 50 and margin 20, the offsets are 20, 72, 124 and so on, capped at
        // pageHeight - height - margin.
        float posY = pageBox.getLowerLeftY() + Math.min(pageBox.getHeight() - height - margin, margin + (heightMultiplier * height) + (heightMultiplier * 0.1f * margin));

        return new PDRectangle(posX, posY, width, height);
    }

    private static PDRectangle getTopPageBoxPosition(
            PDRectangle pageBox, float width, float height, float margin, final float widthMultiplier
    ) {
        float posX = pageBox.getLowerLeftX() + Math.min(pageBox.getWidth() - width - margin, margin + (widthMultiplier * width) + (widthMultiplier * margin));

        // Top stamps touch the page's upper edge, with no vertical margin.
        return new PDRectangle(posX, pageBox.getUpperRightY() - height, width, height);
    }

    /**
     * One row holds four columns at the same height multiplier, ordered left to right.
     */
    private static List<PDRectangle> getLinha(PDRectangle pageBox, float width, float height, float margin, final float heightMultiplier) {
        return List.of(
                getBottomPageBoxPosition(pageBox, width, height, margin, 0, heightMultiplier),
                getBottomPageBoxPosition(pageBox, width, height, margin, 1, heightMultiplier),
                getBottomPageBoxPosition(pageBox, width, height, margin, 2, heightMultiplier),
                getBottomPageBoxPosition(pageBox, width, height, margin, 3, heightMultiplier)
        );
    }
}
