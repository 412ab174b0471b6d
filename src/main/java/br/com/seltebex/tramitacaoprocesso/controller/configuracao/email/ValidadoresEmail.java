/*
 * Builds composable validators for email notifications by combining small checks as prerequisites.
 * An active flag check comes first, then subject and body checks that each also depend on that
 * flag check.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import br.com.seltebex.tramitacaoprocesso.controller.validador.Validador;
import br.com.seltebex.tramitacaoprocesso.controller.validador.ValidadoresComuns;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class ValidadoresEmail extends ValidadoresComuns {

    public Validador<EmailNotificacaoVO> emailNotificacaoOk(){

        // The validator's own body does nothing. All of its work comes from the prerequisite
        // checks attached to it.
        Validador<EmailNotificacaoVO> validadorEmail = (valor, nomeCampo, esMensagens, erroOuAviso, comparativo) -> {};

        // The subject and body checks each include sim() again as their own prerequisite.
        return validadorEmail.preRequisitos(List.of(sim(), assuntoEmailValido(), corpoEmailValido()));
    }


    private Validador<EmailNotificacaoVO> assuntoEmailValido(){

        Validador<EmailNotificacaoVO> validadorEmail = (valor, nomeCampo, esMensagens, erroOuAviso, comparativo) -> {
            if(StringUtils.isEmpty(valor.getAssunto())){
                adicionarMensagem(nomeCampo+" assunto nulo ou vazio.", esMensagens, erroOuAviso);
            }
        };

        return validadorEmail.preRequisitos(List.of(sim()));
    }

    private Validador<EmailNotificacaoVO> corpoEmailValido(){

        Validador<EmailNotificacaoVO> validadorEmail = (valor, nomeCampo, esMensagens, erroOuAviso, comparativo) -> {
            if(StringUtils.isEmpty(valor.getCorpoEmail())){
                adicionarMensagem(nomeCampo+" corpo do email nulo ou vazio.", esMensagens, erroOuAviso);
            }
        };

        return validadorEmail.preRequisitos(List.of(sim()));
    }

    private Validador<EmailNotificacaoVO> sim(){
        Validador<EmailNotificacaoVO> validadorFlagAtiva = (valor, nomeCampo, esMensagens, erroOuAviso, comparativo) -> {
            // Only the N flag counts as inactive. A null ativo value passes this check.
            if(valor == null || SimNao.N.equals(valor.getAtivo()))
            adicionarMensagem(nomeCampo+" nulo ou inativado.", esMensagens, erroOuAviso);

        };

        return validadorFlagAtiva.preRequisitos(List.of(naoNulo()));
    }

}
