package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.util.Matrix;

/**
 * Motor grafico mudo que localiza a tinta da pagina: tracos (com uma margem
 * fixa em volta), preenchimentos (exceto os brancos e os que cobrem mais da
 * metade da pagina) e imagens (exceto as que cobrem quase toda a pagina).
 * Recorte e sombreamento nao contam como tinta.
 */
final class TintaDaPagina extends PDFGraphicsStreamEngine {

	/** Margem dada aos tracos, em pontos, de cada lado. */
	private static final float FOLGA_TRACO = 2f;

	/** Area envolvente acima desta fracao da pagina e fundo, nao conteudo. */
	private static final float LIMITE_PREENCHIMENTO = 0.5f;

	/** Imagem cobrindo mais que isto e fundo/molde, nao tinta demarcada. */
	private static final float LIMITE_IMAGEM = 0.8f;

	private final float areaPagina;
	private final List<PDRectangle> segmentos = new ArrayList<>();
	private final List<PDRectangle> tinta = new ArrayList<>();
	private Point2D atual;
	private Point2D inicio;

	private TintaDaPagina(PDPage page) {
		super(page);
		// Media box area in square points; the fill and image thresholds are fractions of it. A4
		// at 595 x 842 gives 501,010.
		this.areaPagina = page.getMediaBox().getWidth() * page.getMediaBox().getHeight();
	}

	/** Tinta da pagina, com origem no canto inferior-esquerdo. */
	static List<PDRectangle> coletar(PDPage page) throws IOException {
		TintaDaPagina motor = new TintaDaPagina(page);
		motor.processPage(page);
		return motor.tinta;
	}

	private static PDRectangle envolvente(float x1, float y1, float x2, float y2) {
		return new PDRectangle(
				Math.min(x1, x2), Math.min(y1, y2),
				Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	private void segmento(Point2D a, Point2D b) {
		segmentos.add(envolvente((float) a.getX(), (float) a.getY(), (float) b.getX(), (float) b.getY()));
	}

	@Override
	public void appendRectangle(Point2D canto1, Point2D canto2, Point2D canto3, Point2D canto4) {
		segmento(canto1, canto2);
		segmento(canto2, canto3);
		segmento(canto3, canto4);
		segmento(canto4, canto1);
		// The rectangle ends on its first corner, so a later closePath joins back to that corner.
		atual = canto1;
		inicio = canto1;
	}

	@Override
	public void moveTo(float x, float y) {
		atual = new Point2D.Float(x, y);
		inicio = atual;
	}

	@Override
	public void lineTo(float x, float y) {
		Point2D destino = new Point2D.Float(x, y);
		// A lineTo with no current point only sets the point; no segment is recorded.
		if (atual != null)
			segmento(atual, destino);
		atual = destino;
	}

	@Override
	public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		// a envolvente dos pontos de controle contem a do Bezier
		float xMin = Math.min(Math.min(x1, x2), x3);
		float yMin = Math.min(Math.min(y1, y2), y3);
		float xMax = Math.max(Math.max(x1, x2), x3);
		float yMax = Math.max(Math.max(y1, y2), y3);
		// The curve starts at the current point, which is not among the control points passed in.
		if (atual != null) {
			xMin = Math.min(xMin, (float) atual.getX());
			yMin = Math.min(yMin, (float) atual.getY());
			xMax = Math.max(xMax, (float) atual.getX());
			yMax = Math.max(yMax, (float) atual.getY());
		}
		segmentos.add(new PDRectangle(xMin, yMin, xMax - xMin, yMax - yMin));
		atual = new Point2D.Float(x3, y3);
	}

	@Override
	public Point2D getCurrentPoint() {
		return atual;
	}

	@Override
	public void closePath() {
		if (atual != null && inicio != null) {
			segmento(atual, inicio);
			atual = inicio;
		}
	}

	@Override
	public void endPath() {
		// Ends a path without painting it, as after a clipping path, so its segments never become
		// ink.
		segmentos.clear();
	}

	@Override
	public void strokePath() {
		// Each segment grows by 2 on every side. A horizontal line 100 long becomes a 104 x 4 box
		// instead of one with zero height.
		for (PDRectangle s : segmentos)
			tinta.add(new PDRectangle(
					s.getLowerLeftX() - FOLGA_TRACO, s.getLowerLeftY() - FOLGA_TRACO,
					s.getWidth() + 2 * FOLGA_TRACO, s.getHeight() + 2 * FOLGA_TRACO));
		segmentos.clear();
	}

	@Override
	public void fillPath(int windingRule) throws IOException {
		// The fill counts as one box around all of the path's segments.
		if (!segmentos.isEmpty() && !preenchimentoBrancoOuDeFundo())
			tinta.add(envolventeDosSegmentos());
		segmentos.clear();
	}

	@Override
	public void fillAndStrokePath(int windingRule) throws IOException {
		if (!segmentos.isEmpty() && !preenchimentoBrancoOuDeFundo())
			tinta.add(envolventeDosSegmentos());
		// Adds the stroke boxes as well and clears the segments.
		strokePath();
	}

	private PDRectangle envolventeDosSegmentos() {
		// Starts at -Float.MAX_VALUE, not Float.MIN_VALUE, which is the smallest positive float.
		float xMin = Float.MAX_VALUE;
		float yMin = Float.MAX_VALUE;
		float xMax = -Float.MAX_VALUE;
		float yMax = -Float.MAX_VALUE;
		for (PDRectangle s : segmentos) {
			xMin = Math.min(xMin, s.getLowerLeftX());
			yMin = Math.min(yMin, s.getLowerLeftY());
			xMax = Math.max(xMax, s.getUpperRightX());
			yMax = Math.max(yMax, s.getUpperRightY());
		}
		return new PDRectangle(xMin, yMin, xMax - xMin, yMax - yMin);
	}

	/**
	 * Preenchimento que nao conta como tinta: o que cobre mais que
	 * {@link #LIMITE_PREENCHIMENTO} da pagina (fundo) ou o de cor branca.
	 */
	private boolean preenchimentoBrancoOuDeFundo() {
		PDRectangle area = envolventeDosSegmentos();
		// On A4, a fill box over 250,505 square points counts as background.
		if (area.getWidth() * area.getHeight() > LIMITE_PREENCHIMENTO * areaPagina)
			return true;
		try {
			// toRGB packs the colour as 0xRRGGBB. Only pure white is excluded, so near-white fills
			// still count as ink.
			return getGraphicsState().getNonStrokingColor().toRGB() == 0xFFFFFF;
		} catch (IOException | RuntimeException e) {
			// cor nao resolvivel: trata como tinta
			return false;
		}
	}

	@Override
	public void drawImage(PDImage pdImage) {
		// A CTM de uma XObject de imagem mapeia o quadrado unitario na area final
		Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();
		// All four corners are transformed because rotation or skew can put any of them at an
		// extreme.
		float[][] cantos = {{0, 0}, {1, 0}, {0, 1}, {1, 1}};
		float xMin = Float.MAX_VALUE;
		float yMin = Float.MAX_VALUE;
		float xMax = -Float.MAX_VALUE;
		float yMax = -Float.MAX_VALUE;
		for (float[] c : cantos) {
			Point2D.Float p = ctm.transformPoint(c[0], c[1]);
			xMin = Math.min(xMin, p.x);
			yMin = Math.min(yMin, p.y);
			xMax = Math.max(xMax, p.x);
			yMax = Math.max(yMax, p.y);
		}
		// On A4, an image up to 400,808 square points is ink; a larger one is treated as
		// background.
		if ((xMax - xMin) * (yMax - yMin) <= LIMITE_IMAGEM * areaPagina)
			tinta.add(new PDRectangle(xMin, yMin, xMax - xMin, yMax - yMin));
	}

	@Override
	public void clip(int windingRule) {
		// recorte nao e tinta
	}

	@Override
	public void shadingFill(COSName shadingName) {
		// sombreamento nao conta como tinta
	}
}
