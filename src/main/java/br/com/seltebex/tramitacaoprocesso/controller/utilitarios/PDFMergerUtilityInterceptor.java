package br.com.seltebex.tramitacaoprocesso.controller.utilitarios;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilitário para mesclar os arquivos PDF em apenas um arquivo.<br>
 * A diferença desta classe para a classe <i>PDFMergerUtility</i> é
 * a leitura do arquivo antes de inserí-lo na biblioteca
 * para realizar validações e o achatamento dos carimbos de assinatura.
 */
public class PDFMergerUtilityInterceptor extends PDFMergerUtility {

    private static final Logger log = LoggerFactory.getLogger(PDFMergerUtilityInterceptor.class);

    // Arquivos temporários gerados por esta instância.
    private final List<Path> temporarios = new ArrayList<>();

	/**
	 * Valida a leitura do arquivo PDF antes de adicioná-lo à mesclagem.
	 */
	@Override
	public void addSource(File file) {
		// This load only checks that the file opens and is closed at once; an unreadable file is
		// rejected before anything is queued for merging.
		try (PDDocument doc = Loader.loadPDF(file, IOUtils.createTempFileOnlyStreamCache())) {
			log.info("Arquivo validado: "+ file.getAbsolutePath());
		} catch (IOException e) {
			throw new IllegalArgumentException("Erro ao ler arquivo PDF."+ file.getAbsolutePath());
		}
        // Queues the flattened copy when one was made, otherwise the original file.
        try {
            // Achata os carimbos (selos) de assinatura para que aparecam no PDF mesclado.
            super.addSource(achatarCarimbos(file));
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("Erro ao ler arquivo PDF."+ file.getAbsolutePath(), e);
        }
	}

    /**
     * Arquivos temporários gerados (selos achatados).
     */
	public List<Path> getTemporarios() {
        // Returns a snapshot of the temporary files, and nothing in this class deletes them.
        return List.copyOf(this.temporarios);
    }

    /**
     * Indica se o documento possui campos de formulário (AcroForm), base dos carimbos/selos.
     */
    static boolean possuiCampos(PDDocument doc) {
        PDAcroForm formulario = doc.getDocumentCatalog().getAcroForm();
        // A form with no fields counts as having none, so no copy is written.
        return formulario != null && !formulario.getFields().isEmpty();
    }

    /**
     * Cópia do PDF com os carimbos/selos achatados (visuais, não editáveis) para que apareçam na mesclagem.
     * Em caso de falha, devolve o original sem perder o arquivo na ficha.
     */
    private File achatarCarimbos(File original) {
        try (PDDocument doc = Loader.loadPDF(original, IOUtils.createTempFileOnlyStreamCache())) {
            if (!possuiCampos(doc)) {
                return original;
            }
            // Flattening turns the stamp fields into static page content; it must run before save
            // so the copy carries them.
            doc.getDocumentCatalog().getAcroForm().flatten();
            File achatado = Files.createTempFile("ficha_achatada_", ".pdf").toFile();
            doc.save(achatado);
            // Recorded so callers can find it through getTemporarios.
            this.temporarios.add(achatado.toPath());
            return achatado;
        } catch (IOException | RuntimeException e) {
            log.warn("Nao foi possivel achatar os carimbos de '{}'; o arquivo entra na ficha como esta e os selos de assinatura podem nao aparecer.", original.getAbsolutePath(), e);
            return original;
        }
    }
}
