/*
 * Builds the consolidated PDF variant. Only the first group of the sheet is merged, and the final
 * temp file serves as both the merger's destination and the group's target. The temp paths that
 * come back are deleted, then the merged file is registered and returned.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.tramitacaoprocesso.controller.arquivo.ArquivoController;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.PDFMergerUtilityInterceptor;
import br.com.seltebex.tramitacaoprocesso.model.processo.OrdenacaoAnexosFicha;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public final class MergerFichaPdfConsolidadoService extends MergerFichaPdfService {
    @Override
    public OrdenacaoAnexosFicha getTipo() {
        return OrdenacaoAnexosFicha.CONSOLIDADO;
    }

    @Override
    public File exportaFichaParaPdf(FichaPdfVO fichaPdfVO) throws IOException {
        File tempFile = Files.createTempFile("merged_", ".pdf").toFile();
        PDFMergerUtilityInterceptor pdfMergerUtility = initPdfMergerUtility(tempFile);

        FichaPdfGrupoVO fichaPdfGrupoVO = fichaPdfVO.getPrimeiroGrupo();
        // Unlike the grouped variant, no separate per-group file is created; tempFile is passed as
        // the target.
        List<Path> tempPaths = mergeSumarioComAnexos(pdfMergerUtility, fichaPdfVO, fichaPdfGrupoVO, tempFile);

        tempPaths.forEach(this::removeArquivo);
        // The merged file is kept for the caller.
        new ArquivoController().gravar(tempFile.toPath().toString());
        return tempFile;
    }
}
