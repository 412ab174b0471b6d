/*
 * Builds the three person-registration lock settings from two sources and can merge them so that a
 * setting is locked if either source locks it. The first source is the SCP database. The second is
 * the web parameter list, used only when the accounting web integration is active. Database reads
 * go through ExecutorTransacaoBanco with the JWT session, and the web list comes from
 * PessoaContabilidadeWebControlador. Web values arrive as named SimNao strings and become
 * ParametroScpVO through parametroSimNao.
 */
package br.com.seltebex.tramitacaoprocesso.controller.parametro;

import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.PessoaContabilidadeWebControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.integracao.web.ScpWebParametroConfigValorVO;
import br.com.seltebex.tramitacaoprocesso.model.integracao.web.VerificaIntegracaoContabilidadeWeb;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroScpDAO;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoNotFoundException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ParametroScpControlador {

    private static final Logger log = LoggerFactory.getLogger(ParametroScpControlador.class);

    private final TramitacaoProcessoSessaoJwt sessaoJwt;
    private final PessoaContabilidadeWebControlador pessoaContabilidadeWebControlador;

    /**
     * When this constructor is used instead of the injected one, it builds its own web controller
     * from the same session.
     */
    public ParametroScpControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
        this.pessoaContabilidadeWebControlador = new PessoaContabilidadeWebControlador(sessaoJwt);
    }

    @Autowired
    public ParametroScpControlador(TramitacaoProcessoSessaoJwt sessaoJwt,
                                   PessoaContabilidadeWebControlador pessoaContabilidadeWebControlador) {
        this.sessaoJwt = sessaoJwt;
        this.pessoaContabilidadeWebControlador = pessoaContabilidadeWebControlador;
    }

    /**
     * Java evaluates the arguments left to right, so the SCP read runs first. If it throws because
     * nothing was found, the web source is never queried.
     */
    public ParametrosScpBloqueioCadastroVO buscarParametrosBloqueioSCPeSCPWeb() {
        return ParametrosScpBloqueioCadastroVO.qualquerBloqueado(buscarParametrosBloqueioSCP(),
                    buscarParametrosBloqueioScpWeb());
    }

    public ParametrosScpBloqueioCadastroVO buscarParametrosBloqueioSCP() {
        log.info("Buscando parâmetros de bloqueio de cadastro de pessoa no SCP...");
        // Every enum constant is passed, so the DAO is asked for every known lock type in one
        // call.
        List<ParametroScpVO> paramsSCPLista = ExecutorTransacaoBanco.buscarSemTransacaoBanco2(sessaoJwt, conexao ->
                new ParametroScpDAO(conexao).buscarParametrosBloqueioCadastroSCP(TpParametroBloqueioCadastroScp.values()));
        // An empty result is an error here, not an unlocked state. A partial list still passes,
        // and from leaves the absent types null.
        if (paramsSCPLista.isEmpty()) {
            throw new TramitacaoProcessoNotFoundException("Parâmetros de bloqueio de cadastro não encontrados no banco SCP.");
        }
        return ParametrosScpBloqueioCadastroVO.from(paramsSCPLista);
    }

    public ParametrosScpBloqueioCadastroVO buscarParametrosBloqueioScpWeb() {
        // Boolean.TRUE.equals treats a null integration flag like false, which falls back to
        // semBloqueios with every value 0.
        if (Boolean.TRUE.equals(ExecutorTransacaoBanco.buscarSemTransacaoBanco2(sessaoJwt, conexao -> new VerificaIntegracaoContabilidadeWeb(conexao).isIntegrado()))) {
            log.info("Buscando parâmetros de bloqueio de cadastro de pessoa no Webplano...");
            List<ScpWebParametroConfigValorVO> parametrosScpWeb = pessoaContabilidadeWebControlador.buscarParametrosScpWeb();
            return filtrarParametrosScpWeb(parametrosScpWeb);
        }
        return ParametrosScpBloqueioCadastroVO.semBloqueios();
    }

    private ParametrosScpBloqueioCadastroVO filtrarParametrosScpWeb(List<ScpWebParametroConfigValorVO> paramsScpWeb) {
        // These strings must match the web parameter labels; a label that no longer matches
        // quietly turns that setting into N.
        SimNao valorPFAutonomo = filtrarValorParametro(paramsScpWeb, "Bloquear alteração de pessoa física - Autônomo");
        SimNao valorPJMunicio = filtrarValorParametro(paramsScpWeb, "Bloquear alteração pessoa jurídica do município");
        SimNao valorPFSRH = filtrarValorParametro(paramsScpWeb, "Bloquear alteração de pessoa física - SRH");
        return new ParametrosScpBloqueioCadastroVO(
                ParametroScpVO.parametroSimNao(TpParametroBloqueioCadastroScp.BLOQUEARALTERACAOPFAUTONOMO, valorPFAutonomo),
                ParametroScpVO.parametroSimNao(TpParametroBloqueioCadastroScp.BLOQUEARALTERACAOPJMUNICIPIO, valorPJMunicio),
                ParametroScpVO.parametroSimNao(TpParametroBloqueioCadastroScp.BLOQUEARALTERACAOPFSRH, valorPFSRH)
        );
    }

    /**
     * Matching on the config name ignores case and takes the first hit. A name not in the list
     * yields SimNao.N, so a missing web setting counts as not locking.
     */
    private SimNao filtrarValorParametro(List<ScpWebParametroConfigValorVO> paramsScpWeb, String nomeParam) {
        return paramsScpWeb.stream()
                .filter(paramConfigValor -> nomeParam.equalsIgnoreCase(paramConfigValor.parametroConfig().nome()))
                .findFirst()
                .map(param -> param.valor())
                .map(SimNao::valueOf)
                .orElse(SimNao.N);
    }
}
