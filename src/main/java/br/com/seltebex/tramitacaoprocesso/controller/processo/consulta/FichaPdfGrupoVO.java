/*
 * Pairs an occurrence report with summary bytes and file names; the LinkedHashSet drops duplicate
 * names and keeps insertion order, which getArquivosList copies into a list.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class FichaPdfGrupoVO {
    private byte[] sumarioBytes;
    private Set<String> nomeArquivos = new LinkedHashSet<>();
    private FichaProcessoOcorrenciaReportVO ocorrenciaReport;

    public List<String> getArquivosList() {
        return nomeArquivos.stream().collect(Collectors.toList());
    }
}
