/*
 * Holds the state of the process-attachment form: the main process, the processes attached to it,
 * the suggested ones, and the messages to show. The constructor gives every list and the process
 * an empty instance, and Lombok @Data supplies the accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.apensamento;

import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Representa todo o formulário de Apensamento de Processos
 */
@Data
public class ApensamentoProcessoFormulario {

    private EsMensagens esMensagens = new EsMensagens();
    private ConsultaProcessoVO processo;
    private List<ConsultaProcessoVO> apensamentos;

    /**
     * Starts with an empty process and empty lists, so the form and its callers can read them
     * without null checks.
     */
    public ApensamentoProcessoFormulario() {
        this.processo = new ConsultaProcessoVO();
        this.apensamentos = new ArrayList<>();
        this.sugeridos = new ArrayList<>();
    }

    private List<ConsultaProcessoVO> sugeridos;


}
