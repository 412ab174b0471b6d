/*
 * Form backing object for releasing a process, holding messages, the looked-up process, the
 * requester's data and its attachments, with accessors generated by Lombok's @Data.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.liberacao;

import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class LiberacaoProcessoFormulario {

    /**
     * Each field starts as a fresh instance, so getters return non-null objects unless a setter
     * replaces them.
     */
    private EsMensagens esMensagens = new EsMensagens();
    private ConsultaProcessoVO processo = new ConsultaProcessoVO();
    private ProcessoVO requerente = new ProcessoVO();
    private List<AnexoVO> anexos = new ArrayList<>(); // Lista vazia por padrão



}
