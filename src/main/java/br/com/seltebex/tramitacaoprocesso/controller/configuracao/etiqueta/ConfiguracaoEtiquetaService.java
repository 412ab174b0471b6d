/*
 * Reads and saves the label configuration of the client resolved from the JWT session for the
 * shared CONFIG_ETIQUETA table, and reports the model and DPI to apply when printing. Read paths
 * resolve that client id, then load the row through buscarModel, and fall back to the default
 * model and 203 DPI when no matching row exists. gravar runs validar before touching the database,
 * then inserts or updates inside one transaction.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.etiqueta;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta.ConfiguracaoEtiquetaDAO;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta.ConfiguracaoEtiquetaModel;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta.FormatoSaidaEtiqueta;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta.ModeloEtiqueta;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ConfiguracaoEtiquetaService {

    /**
     * Fallback DPI for a missing configuration or a missing DPI; validar accepts 150 to 600
     * inclusive, so 150 and 600 pass while 149 and 601 fail.
     */
    private static final Integer DPI_PADRAO = 203;
    private static final Integer DPI_MINIMO = 150;
    private static final Integer DPI_MAXIMO = 600;

    private final TramitacaoProcessoSessaoJwt sessaoJwt;

    /**
     * A stored row becomes a VO with creator and updater names looked up by user id; otherwise the
     * VO gets the default model and DPI 203, with dates and user names left null.
     */
    public ConfiguracaoEtiquetaFormulario buscar() {
        ConfiguracaoEtiquetaFormulario formulario = new ConfiguracaoEtiquetaFormulario();
        UUID idClienteConfig = new ComumControlador().idClienteTabelas(
                this.sessaoJwt,
                TabelasCompartilhadas.CONFIG_ETIQUETA);
        ConfiguracaoEtiquetaModel configEtiqueta = this.buscarModel(idClienteConfig);
        if (configEtiqueta != null) {
            ConfiguracaoEtiquetaVO configEtiquetaVO = new ConfiguracaoEtiquetaVO(configEtiqueta);
            configEtiquetaVO.setUsuarioCriador(new ContaControlador().obterNomeUsuario(configEtiqueta.getIdUsuarioCriador()));
            if (configEtiqueta.getIdUsuarioAtualizador() != null) {
                configEtiquetaVO.setUsuarioAtualizador(new ContaControlador().obterNomeUsuario(configEtiqueta.getIdUsuarioAtualizador()));
            }
            formulario.setConfigEtiqueta(configEtiquetaVO);
        } else {
            formulario.getConfigEtiqueta().aplicarModelo(ModeloEtiqueta.getPadrao());
            formulario.getConfigEtiqueta().setDpi(DPI_PADRAO);
        }
        return formulario;
    }

    public EsMensagens gravar(ConfiguracaoEtiquetaFormulario formulario) {
        // A null form becomes an empty one whose VO has no model and no DPI, so validation returns
        // both errors instead of throwing.
        if (formulario == null) {
            formulario = new ConfiguracaoEtiquetaFormulario();
        }
        UUID idClienteConfig = new ComumControlador().idClienteTabelas(
                this.sessaoJwt,
                TabelasCompartilhadas.CONFIG_ETIQUETA);
        EsMensagens esMensagens = new EsMensagens();
        esMensagens.adicionar(this.validar(formulario.getConfigEtiqueta()));
        // On a validation error the messages return before any connection is opened or anything is
        // written.
        if (Boolean.TRUE.equals(esMensagens.contemErro())) {
            return esMensagens;
        }
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            ConfiguracaoEtiquetaDAO configEtiquetaDAO = new ConfiguracaoEtiquetaDAO(conexao);
            // Read before the transaction to choose between update and insert; a failure here or
            // while opening the connection is not caught and reaches the caller.
            ConfiguracaoEtiquetaModel configAtual = configEtiquetaDAO.buscarPorIdCliente(idClienteConfig);
            ConfiguracaoEtiquetaVO configEtiquetaVO = formulario.getConfigEtiqueta();
            // The session's client id overwrites whatever the form carried, and this also changes
            // the caller's VO.
            configEtiquetaVO.setIdCliente(idClienteConfig);
            ConfiguracaoEtiquetaModel configEtiqueta = configEtiquetaVO.toEntity();
            conexao.beginTransaction();
            try {
                // Creator and creation date are copied from the stored row so an update keeps
                // them; only the updater and update time come from this session.
                if (configAtual != null) {
                    configEtiqueta.setIdUsuarioCriador(configAtual.getIdUsuarioCriador());
                    configEtiqueta.setDataCriacao(configAtual.getDataCriacao());
                    configEtiqueta.setIdUsuarioAtualizador(this.sessaoJwt.getIdUsuario());
                    configEtiqueta.setDataAtualizacao(new Timestamp(System.currentTimeMillis()));
                    configEtiquetaDAO.atualizar(configEtiqueta);
                } else {
                    configEtiqueta.setIdUsuarioCriador(this.sessaoJwt.getIdUsuario());
                    configEtiqueta.setDataCriacao(new Timestamp(System.currentTimeMillis()));
                    configEtiquetaDAO.inserir(configEtiqueta);
                }
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoAtualizacao();
            } catch (Exception e) {
                // A failure while writing or committing is rolled back and returned as an error
                // message, not thrown.
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }
        return esMensagens;
    }

    /**
     * Gathers every problem rather than stopping at the first, except for a null VO. Example: an
     * unknown model with DPI 100 yields two errors, and a known model with DPI 203 yields none.
     */
    public EsMensagens validar(ConfiguracaoEtiquetaVO configEtiqueta) {
        EsMensagens esMensagens = new EsMensagens();
        if (configEtiqueta == null) {
            esMensagens.adicionarNovoErro("Configuração de etiqueta não informada.");
            return esMensagens;
        }
        if (!this.existeModelo(configEtiqueta.getModelo())) {
            esMensagens.adicionarNovoErro("Modelo de etiqueta inválido.");
        }
        if (configEtiqueta.getDpi() == null
                || configEtiqueta.getDpi() < DPI_MINIMO
                || configEtiqueta.getDpi() > DPI_MAXIMO) {
            esMensagens.adicionarNovoErro("Informe uma resolução (DPI) entre " + DPI_MINIMO + " e " + DPI_MAXIMO + ".");
        }
        return esMensagens;
    }

    public List<OpcaoModeloEtiquetaVO> retornarListaModelos() {
        return OpcaoModeloEtiquetaVO.deTodosOsModelos();
    }

    public List<OpcaoParaSelect> retornarListaFormatos() {
        return FormatoSaidaEtiqueta.getOpcoes();
    }

    public ModeloEtiqueta buscarModeloDoCliente() {
        return this.buscarConfiguracaoAplicada().modelo();
    }

    public ConfiguracaoEtiquetaAplicada buscarConfiguracaoAplicada() {
        UUID idClienteConfig = new ComumControlador().idClienteTabelas(
                this.sessaoJwt,
                TabelasCompartilhadas.CONFIG_ETIQUETA);
        ConfiguracaoEtiquetaModel configEtiqueta = this.buscarModel(idClienteConfig);
        // A row with a null model counts as missing, so its DPI is ignored and both defaults
        // apply.
        if (configEtiqueta == null || configEtiqueta.getModelo() == null) {
            return new ConfiguracaoEtiquetaAplicada(ModeloEtiqueta.getPadrao(), DPI_PADRAO);
        }
        // With a model present, only a null DPI falls back, giving that model with 203.
        Integer dpi = configEtiqueta.getDpi() != null ? configEtiqueta.getDpi() : DPI_PADRAO;
        return new ConfiguracaoEtiquetaAplicada(configEtiqueta.getModelo(), dpi);
    }

    /**
     * The connection closes before returning, and a row whose own client id differs from the
     * requested one is discarded as null.
     */
    private ConfiguracaoEtiquetaModel buscarModel(UUID idClienteConfig) {
        ConfiguracaoEtiquetaModel configEtiqueta;
        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            configEtiqueta = new ConfiguracaoEtiquetaDAO(conexao).buscarPorIdCliente(idClienteConfig);
        }
        if (configEtiqueta != null && idClienteConfig.equals(configEtiqueta.getIdCliente())) {
            return configEtiqueta;
        }
        return null;
    }

    /**
     * Matches a constant name exactly after trimming surrounding spaces, so case must match; null
     * or blank input is rejected before the loop.
     */
    private boolean existeModelo(String nome) {
        if (nome == null || nome.isBlank()) {
            return false;
        }
        for (ModeloEtiqueta modelo : ModeloEtiqueta.values()) {
            if (modelo.name().equals(nome.trim())) {
                return true;
            }
        }
        return false;
    }

}
