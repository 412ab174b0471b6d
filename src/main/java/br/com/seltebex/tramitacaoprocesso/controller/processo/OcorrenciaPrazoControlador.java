/*
 * Records the deadline an external requerente has to act on a process occurrence. It builds a
 * ProcessoOcorrenciaPrazoModel from the occurrence and requerente referenced by id, plus a date of
 * today plus a configured number of days, and saves it on the caller's Conexao. Which constructor
 * is used fixes where that day count comes from.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametroControlador;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametroExternoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametroService;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaPrazoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaPrazoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import java.time.LocalDate;
import java.util.UUID;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OcorrenciaPrazoControlador implements UsuarioLogadoResolver {

    @Getter
    private final UsuarioLogado usuarioConexao;

    private final ParametroService parametroService;

    @Autowired
    public OcorrenciaPrazoControlador(UsuarioLogado usuarioLogado) {
        this.usuarioConexao = usuarioLogado;
        // A JWT session reads parameters through ParametroControlador with that session. Any other
        // UsuarioLogado uses ParametroExternoControlador.
        this.parametroService = (usuarioLogado instanceof TramitacaoProcessoSessaoJwt sessaoJwt)
                ? new ParametroControlador(sessaoJwt)
                : new ParametroExternoControlador();
    }

    /**
     * For callers that have only a client id: the user is derived from it and parameters always
     * come from ParametroExternoControlador.
     */
    public OcorrenciaPrazoControlador(UUID idCliente) {
        this.usuarioConexao = getUsuarioLogado(idCliente);
        this.parametroService = new ParametroExternoControlador();
    }

    public void definirPrazoTramitacaoRequerenteExterno(OcorrenciaPrazoVO prazo, Conexao conexao) {
        var ocorrencia = (ProcessoOcorrenciaModel) conexao.getReference(ProcessoOcorrenciaModel.class, prazo.getIdOcorrencia());
        var requerente = (ProcessoRequerenteModel) conexao.getReference(ProcessoRequerenteModel.class, prazo.getIdRequerente());
        var ocorrenciaPrazo = new ProcessoOcorrenciaPrazoModel(ocorrencia, requerente, consultarPrazo(prazo.getIdCliente()));

        // The write uses the conexao passed in, so the caller owns the connection and its
        // transaction.
        ExecutorTransacaoBanco.executarComTransacaoJaAberta(conexao, () -> new ProcessoOcorrenciaPrazoDAO(conexao).gravar(ocorrenciaPrazo), false);
    }

    /**
     * The client id is first mapped for the PARAMETRO table. If the parameter returns 15, the
     * deadline is today plus 15 days in the JVM's default time zone.
     */
    private LocalDate consultarPrazo(UUID idCliente) {
        var idClienteParametro = getIdClienteTabela(idCliente, TabelasCompartilhadas.PARAMETRO);
        var dias = parametroService.buscarDiasPrazoRequerenteExternoTramitar(idClienteParametro);
        return LocalDate.now().plusDays(dias);
    }

}
