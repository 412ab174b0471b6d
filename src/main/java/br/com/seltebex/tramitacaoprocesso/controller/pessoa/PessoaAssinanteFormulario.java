/*
 * Form holding a list of PessoaAssinanteVO and an EsMensagens; both start non-null, so a new form
 * begins with an empty list.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class PessoaAssinanteFormulario {

    private List<PessoaAssinanteVO> pessoas = new ArrayList<>();
    private EsMensagens esMensagens = new EsMensagens();
}
