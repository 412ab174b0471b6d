/*
 * Groups the inputs for opening a new process: request, requester and process sections,
 * attachments, form template data, certificate identification and an anonymous password. It also
 * holds the response slots for messages and the opened process. Nested objects and the attachment
 * list start initialized, so callers can fill sections without null checks.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.abertura;

import br.com.seltebex.tramitacaoprocesso.controller.formulario.ModeloFormularioVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * VO com os dados para criação de um novo processo
 */
@Data
public class AberturaProcessoFormulario {

    private DadosSolicitacaoVO dadosSolicitacao = new DadosSolicitacaoVO();
    private DadosRequerenteVO dadosRequerente = new DadosRequerenteVO();
    private DadosProcessoVO dadosProcesso = new DadosProcessoVO();
    private List<AnexoAberturaVO> anexos = new ArrayList<>();
    private EsMensagens esMensagens = new EsMensagens(); //Mensagem de retorno
    private ConsultaProcessoVO retorno = new ConsultaProcessoVO(); //dados do processo aberto.
    private String certificado;
    /**
     * This is a Boolean wrapper, so it stays null until set, and null is distinct from false.
     */
    private Boolean identificacaoPorCertificado;
    private String url;
    private ModeloFormularioVO dadosFormulario = new ModeloFormularioVO();
    private String senhaAnonimo;
}
