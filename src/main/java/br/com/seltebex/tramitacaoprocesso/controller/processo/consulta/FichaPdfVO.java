/*
 * Bundles the inputs needed to build a record PDF into one object. Lombok @Data generates a
 * constructor for the six final fields in declaration order, getters for all fields, and setters
 * only for the two lists.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.tramitacaoprocesso.controller.processo.ConsultaProcessoFormularioListagemFicha;

import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

import lombok.Data;

@Data
public final class FichaPdfVO {

    private final FichaProcessoReportVO ficha;

    private final ConsultaProcessoFormularioListagemFicha fichaForm;

    private final HttpServletResponse response;

    private final UUID idCliente;

    private final String codigoAutenticacao;

    private final String diretorio;

    private List<FichaProcessoOcorrenciaReportVO> ocorrenciaReport;

    /**
     * Starts empty and is not a constructor argument, so callers must add groups before calling
     * getPrimeiroGrupo.
     */
    private List<FichaPdfGrupoVO> grupos = new ArrayList<>();

    /**
     * Returns the first group without removing it, and throws when the list is empty.
     */
    public FichaPdfGrupoVO getPrimeiroGrupo() throws NoSuchElementException {
        return grupos.stream()
                .findFirst()
                .orElseThrow(NoSuchElementException::new);
    }

}
