/*
 * Builds the grouped PDF variant of a process sheet. initPdfMergerUtility runs first and ties the
 * shared merger to the final temp file. Then, for each group, a fresh temp file goes with that
 * merger to the inherited mergeSumarioComAnexos. Temp paths from each group, including the ones
 * the base method returns, are deleted in a finally block even when a group throws. The merged
 * file is then registered with ArquivoController and returned.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.tramitacaoprocesso.controller.arquivo.ArquivoController;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.PDFMergerUtilityInterceptor;
import br.com.seltebex.tramitacaoprocesso.model.processo.OrdenacaoAnexosFicha;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public final class MergerFichaPdfAgrupadoService extends MergerFichaPdfService {
    @Override
    public OrdenacaoAnexosFicha getTipo() {
        return OrdenacaoAnexosFicha.AGRUPADO;
    }

    @Override
    public File exportaFichaParaPdf(FichaPdfVO fichaPdfVO) throws IOException {
        File tempFile = Files.createTempFile("merged_", ".pdf").toFile();
        PDFMergerUtilityInterceptor pdfMergerUtility = initPdfMergerUtility(tempFile);
        List<Path> tempPaths = new ArrayList<>();

        try {
            for (FichaPdfGrupoVO fichaPdfGrupoVO : fichaPdfVO.getGrupos()) {
                // Create a temporary PDF file for the ocorrencia
                File tempFileOcorrencia = Files.createTempFile("temp_ocor_", ".pdf").toFile();
                // The path is recorded before merging so the finally block deletes it even if the
                // merge throws.
                tempPaths.add(tempFileOcorrencia.toPath());

                // Paths returned by the base method are collected too, so they are removed with
                // the rest.
                tempPaths.addAll(mergeSumarioComAnexos(pdfMergerUtility, fichaPdfVO, fichaPdfGrupoVO, tempFileOcorrencia));
            }
        } finally {
            // Remove temporary PDF files
            tempPaths.forEach(this::removeArquivo);
        }

        // Temporary parts are deleted once merging ends. The merged file is kept,
        // registered and returned to the caller.
        new ArquivoController().gravar(tempFile.toPath().toString());
        return tempFile;
    }
}
