package br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao;

import br.com.seltebex.tramitacaoprocesso.controller.local.grupo.GrupoLocalTramitacaoVO;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Representa o formulário de Local de Tramitação.
 */
@Data
public class LocalTramitacaoFormulario {

    /**
     * Dados principais do local de tramitação.
     */
    private LocalTramitacaoVO localTramitacao = new LocalTramitacaoVO();

    /**
     * Mensagens do formulário.
     */
    private EsMensagens esMensagens = new EsMensagens();

    /**
     * Pessoas vinculadas ao local de tramitação.
     */
    private List<LocalTramitacaoPessoaVO> localTramitacaoPessoas = new ArrayList<>();

    /**
     * Grupos vinculados ao local de tramitação.
     */
    private List<GrupoLocalTramitacaoVO> gruposLocalTramitacao = new ArrayList<>();
}
