/*
 * Form pairing a PessoaVO and an EsMensagens, both created up front, with parametrosBloqueio and
 * atualizarEmailSCP, which stay null until set.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametrosScpBloqueioCadastroVO;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import lombok.Data;

@Data
public class PessoaFormulario {

    private PessoaVO pessoa = new PessoaVO();
    private EsMensagens esMensagens = new EsMensagens();
    private ParametrosScpBloqueioCadastroVO parametrosBloqueio;
    private Boolean atualizarEmailSCP;
}
