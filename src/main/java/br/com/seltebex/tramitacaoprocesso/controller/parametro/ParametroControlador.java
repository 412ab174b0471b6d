/*
 * Reads and maintains each client's parameter record and its current signature decree article, and
 * runs backup generation, listing and download on single-client installations. Most methods first
 * resolve the client that owns the shared PARAMETRO table through ComumControlador. They then open
 * a Conexao in try-with-resources, so the connection is closed before the method returns,
 * including on early returns. Lookups taking an idCliente use the JWT session when it is null, and
 * otherwise connect as the integration user for the client given. Writes validate first, then call
 * gravar between beginTransaction and commitTransaction, rolling back on any exception and
 * reporting results through EsMensagens instead of throwing.
 */
package br.com.seltebex.tramitacaoprocesso.controller.parametro;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.DownloadVO;
import br.com.seltebex.tramitacaoprocesso.controller.backup.BackupControlador;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.AnexoLimitesVO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaDAO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoNotFoundException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.configuracao.ConfiguracaoDTO;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ParametroControlador implements ParametroService, UsuarioLogadoResolver {
    /**
     * Single injected dependency: supplies the client ids, the connection identity for
     * session-based queries, and the key written as chaveDeAcesso on creation.
     */
    private final TramitacaoProcessoSessaoJwt sessaoJwt;

    public ParametroControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

    /**
     * Either both limits come back or an exception is thrown. buscarTamanhoAnexo returns null for
     * a missing record or an unset size, and that null becomes TramitacaoProcessoNotFoundException
     * here; the simultaneous-upload count throws on its own.
     */
    public AnexoLimitesVO buscarLimitesAnexo() {
        Integer tamanhoAnexo = Optional.ofNullable(buscarTamanhoAnexo(null)).orElseThrow(() -> new TramitacaoProcessoNotFoundException("Erro ao buscar parâmetro"));
        Integer maxArquivosSimultaneosUpload = buscarQuantidadeMaximaArquivosSimultaneosUpload();
        return AnexoLimitesVO.builder()
                .tamanhoAnexo(tamanhoAnexo)
                .maxArquivosSimultaneosUpload(maxArquivosSimultaneosUpload)
                .build();
    }

    /**
     * The returned form carries a parametro only when a record exists for the resolved table
     * owner; otherwise it comes back empty rather than signalling an error.
     */
    public ParametroFormulario buscar() {
        ParametroFormulario formulario = new ParametroFormulario();

        UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);

        ParametroModel parametro = buscarParametro();
        // Re-checks that the record returned belongs to the resolved client before any of it is
        // exposed.
        if (parametro != null && parametro.getIdCliente().equals(idClienteParametro)) {
            ParametroVO parametroVO = new ParametroVO(parametro);
            // The creator name is always looked up. The updater name is looked up only when an
            // updater id is set, which is not the case for a record that has never been updated.
            parametroVO.setUsuarioCriador(new ContaControlador().obterNomeUsuario(parametro.getIdUsuarioCriador()));
            if (parametro.getIdUsuarioAtualizador() != null) {
                parametroVO.setUsuarioAtualizador(new ContaControlador().obterNomeUsuario(parametro.getIdUsuarioAtualizador()));
            }

            // Passing null makes the decree lookup use the session client, the same table owner as
            // the parameter above.
            ArtigoDecretoAssinaturaModel artigoDecretoAssinatura = buscarArtigoDecretoAssinaturaVigente(null);
            if (artigoDecretoAssinatura != null) {
                parametroVO.setArtigoDecretoAssinatura(artigoDecretoAssinatura.getDescricao());
            }

            formulario.setParametro(parametroVO);
        }

        return formulario;
    }

    /**
     * Returns whatever the DAO gives for the session's table owner, possibly null. buscar,
     * buscarQuantidadeMaximaArquivosSimultaneosUpload and buscarLimitesAnexo build on this method.
     */
    public ParametroModel buscarParametro() {
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);

        ParametroModel parametro;
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ParametroDAO parametroDAO = new ParametroDAO(conexao);
            parametro = parametroDAO.buscarParametroPorIdCliente(idClienteParametro);
        }

        return parametro;
    }

    /**
     * With a null idCliente both the connection and the client resolution come from the session.
     * Otherwise the connection runs as the integration user and the owner is resolved from the id
     * passed in, so the caller can name the client explicitly.
     */
    public ArtigoDecretoAssinaturaModel buscarArtigoDecretoAssinaturaVigente(UUID idCliente) {
        UsuarioLogado usuarioConexao = sessaoJwt;
        UUID idClienteParametro = null;
        if (idCliente == null) {
            idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
        }

        ArtigoDecretoAssinaturaModel artigoDecretoAssinatura;
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ArtigoDecretoAssinaturaDAO artigoDecretoAssinaturaDAO = new ArtigoDecretoAssinaturaDAO(conexao);
            artigoDecretoAssinatura = artigoDecretoAssinaturaDAO.buscarArtigoDecretoAssinaturaVigente(idClienteParametro);
        }

        return artigoDecretoAssinatura;
    }

    /**
     * Checks every field and keeps going after a failure, so a single call can report several
     * errors together, for example a missing directory and a 251-character backup path.
     */
    public EsMensagens validarParametro(ParametroVO parametro) {
        EsMensagens esMensagens = new EsMensagens();

        // The size must be non-blank and parse as an int. "" gives the required-field error;
        // "10MB" or " 10" (leading space) fails parseInt and gives the invalid-number error.
        if (parametro.getTamanhoMaximoArquivo() != null && !parametro.getTamanhoMaximoArquivo().isBlank()) {
            try {
                Integer.parseInt(parametro.getTamanhoMaximoArquivo());
            } catch (NumberFormatException e) {
                esMensagens.adicionarNovoErro("Tamanho máximo de upload não é um número valido.");
            }
        } else {
            esMensagens.adicionarNovoErro("Tamanho máximo de upload é obrigatório.");
        }

        if (parametro.getDiretorioArquivo() != null && !parametro.getDiretorioArquivo().isBlank()) {
            // The length limits are inclusive: a 100-character directory passes and 101 characters
            // fail; the backup path allows up to 250.
            if (parametro.getDiretorioArquivo().length() > 100) {
                esMensagens.adicionarNovoErro("Diretório de arquivos excede o tamanho máximo (100).");
            }
        } else {
            esMensagens.adicionarNovoErro("Diretório de arquivos é obrigatório.");
        }

        if (parametro.getLocalBackup() != null && !parametro.getLocalBackup().isBlank()) {
            if (parametro.getLocalBackup().length() > 250) {
                esMensagens.adicionarNovoErro("Caminho do backup excede o tamanho máximo (250).");
            }
        } else {
            esMensagens.adicionarNovoErro("Caminho do backup é obrigatório.");
        }

        return esMensagens;
    }

    /**
     * A null form is replaced with an empty one. The model is filled from the form first, then
     * owner and access key are overwritten from the session, so form values for those fields never
     * reach the database.
     */
    public EsMensagens cadastrar(ParametroFormulario formulario) {
        if (formulario == null) {
            formulario =  new ParametroFormulario();
        }

        EsMensagens esMensagens = new EsMensagens();

        UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);

        ParametroModel parametro = new ParametroModel();
        parametro = formulario.getParametro().popularParametroModelAtravesDoFormulario(parametro);
        parametro.setIdCliente(idClienteParametro);
        parametro.setChaveDeAcesso(sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO));

        // The backup path is kept only when the configuration marks the database as single-client
        // ("S"); any other value, including null, clears it before saving.
        ConfiguracaoDTO parametros = new ConfiguracaoFactory().lerConfigProperties();
        if (!SimNao.S.name().equals(parametros.getBaseUnicoCliente())) {
            parametro.setLocalBackup(null);
        }

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ParametroDAO parametroDAO;

            // Validation runs before any write. If it finds errors, no transaction is opened and
            // only the messages are returned.
            esMensagens.adicionar(validarParametro(formulario.getParametro()));

            if (!esMensagens.contemErro()) {
                parametroDAO = new ParametroDAO(conexao);

                conexao.beginTransaction();

                try {
                    // gravar returns the saved record, and the propagation below excludes that
                    // record's id from the other records it updates.
                    parametro = parametroDAO.gravar(parametro);

                    atualizarDiretorioArquivoNasDemaisEntidades(parametro, parametroDAO);

                    ArtigoDecretoAssinaturaDAO artigoDecretoAssinaturaDAO = new ArtigoDecretoAssinaturaDAO(conexao);

                    // On creation the decree is inserted as vigente, with its description trimmed,
                    // whenever the form carries one. No existing decree is deactivated on this
                    // path.
                    if (formulario.getParametro().getArtigoDecretoAssinatura() != null) {
                        ArtigoDecretoAssinaturaModel decreto = new ArtigoDecretoAssinaturaModel();
                        decreto.setIdCliente(parametro.getIdCliente());
                        decreto.setDescricao(formulario.getParametro().getArtigoDecretoAssinatura().trim());
                        decreto.setVigente(true);
                        artigoDecretoAssinaturaDAO.gravar(decreto);
                    }

                    conexao.commitTransaction();
                    esMensagens.adicionarNovoSucessoInsercao();

                } catch (Exception e) {
                    // The rollback covers the parameter save, the directory propagation and the
                    // decree insert together, because all of them share this connection.
                    conexao.rollbackTransaction();
                    esMensagens.adicionarNovoErro(e);
                }
            }
        }

        return esMensagens;
    }

    /**
     * Updates the record by id. The decree history is kept rather than overwritten: rows are
     * switched between vigente and not vigente.
     */
    public EsMensagens atualizar(UUID idParametro, ParametroFormulario formulario) {
        if (formulario == null) {
            formulario = new ParametroFormulario();
        }

        UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        EsMensagens esMensagens = new EsMensagens();

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ParametroDAO parametroDAO = new ParametroDAO(conexao);

            ParametroModel parametro = parametroDAO.buscarParametroPorIdParametro(idParametro);

            // The not-found error does not return early; validation still runs so both kinds of
            // message are reported together. Because any error skips the block below, parametro is
            // never null when the form is copied into it.
            if (parametro == null || !parametro.getIdCliente().equals(idClienteParametro)) {
                esMensagens.adicionarNovoErro("Parâmetro não encontrado.");
            }

            esMensagens.adicionar(validarParametro(formulario.getParametro()));

            if (!esMensagens.contemErro()) {
                parametro = formulario.getParametro().popularParametroModelAtravesDoFormulario(parametro);

                conexao.beginTransaction();

                try {
                    parametro = parametroDAO.gravar(parametro);

                    atualizarDiretorioArquivoNasDemaisEntidades(parametro, parametroDAO);

                    ArtigoDecretoAssinaturaDAO artigoDecretoAssinaturaDAO = new ArtigoDecretoAssinaturaDAO(conexao);
                    String descricaoDecreto = formulario.getParametro().getArtigoDecretoAssinatura() != null
                            ? formulario.getParametro().getArtigoDecretoAssinatura().trim()
                            : null;

                    // The decree list is read once, before any change. Example: rows A (vigente)
                    // and B exist and the form sends "B ". The trimmed value "B" matches B by
                    // exact equals, A is saved as not vigente and B as vigente.
                    List<ArtigoDecretoAssinaturaModel> artigoDecretoAssinaturaList = artigoDecretoAssinaturaDAO.listarArtigoDecretoAssinaturaPorIdCliente(idClienteParametro);

                    ArtigoDecretoAssinaturaModel decretoVigente = artigoDecretoAssinaturaList.stream()
                            .filter(a -> a.getVigente())
                            .findFirst()
                            .orElse(null);

                    // The current decree is deactivated even when the new description is blank. In
                    // that case the client is left with no vigente decree.
                    if (decretoVigente != null) {
                        decretoVigente.setVigente(false);
                        artigoDecretoAssinaturaDAO.gravar(decretoVigente);
                    }

                    if (descricaoDecreto != null && !descricaoDecreto.isBlank()) {
                        // If the new description equals the current decree's, the same object
                        // found above is saved first as not vigente and then again as vigente, so
                        // it ends up current.
                        ArtigoDecretoAssinaturaModel decreto = artigoDecretoAssinaturaList.stream()
                                .filter(a -> a.getDescricao().equals(descricaoDecreto))
                                .findFirst()
                                .orElse(null);

                        if (decreto == null) {
                            decreto = new ArtigoDecretoAssinaturaModel();
                            decreto.setIdCliente(parametro.getIdCliente());
                            decreto.setDescricao(descricaoDecreto);
                            decreto.setVigente(true);
                        } else {
                            decreto.setVigente(true);
                        }

                        artigoDecretoAssinaturaDAO.gravar(decreto);
                    }

                    conexao.commitTransaction();
                    esMensagens.adicionarNovoSucessoAtualizacao();
                } catch (Exception e) {
                    conexao.rollbackTransaction();
                    esMensagens.adicionarNovoErro(e);
                }
            }
        }

        return esMensagens;
    }

    /**
     * Returns null instead of throwing when there is no record, the owner differs, or no size is
     * set. Callers decide whether that is an error; buscarLimitesAnexo treats it as one.
     */
    public Integer buscarTamanhoAnexo(UUID idCliente) {
        UsuarioLogado usuarioConexao;
        UUID idClienteParametro = null;

        if (idCliente == null) {
            idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
            usuarioConexao = sessaoJwt;
        } else {
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }

        ParametroModel parametro;
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ParametroDAO parametroDAO = new ParametroDAO(conexao);
            parametro = parametroDAO.buscarParametroPorIdCliente(idClienteParametro);
        }

        if (parametro != null && parametro.getIdCliente().equals(idClienteParametro) && parametro.getTamanhoMaximoArquivo() != null) {
            return parametro.getTamanhoMaximoArquivo();
        }

        return null;
    }

    /**
     * Replaces the access key with a random UUID and returns a form holding the messages. The
     * parametro is included only on success.
     */
    public ParametroFormulario atualizarChaveAcesso() {
        ParametroFormulario formulario = new ParametroFormulario();
        EsMensagens esMensagens = new EsMensagens();

        UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);

        ParametroModel parametro;
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ParametroDAO parametroDao = new ParametroDAO(conexao);

            parametro = parametroDao.buscarParametroPorIdCliente(idClienteParametro);

            // Returning here leaves before any transaction is opened; try-with-resources still
            // closes the connection.
            if (parametro == null) {
                esMensagens.adicionarNovoErro("Parâmetro não encontrada.");
                formulario.setEsMensagens(esMensagens);
                return formulario;
            }

            parametro.setChaveDeAcesso(UUID.randomUUID());

            conexao.beginTransaction();

            try {
                parametro = parametroDao.gravar(parametro);
                conexao.commitTransaction();
                // Reports the insertion success message even though an existing record is being
                // updated.
                esMensagens.adicionarNovoSucessoInsercao();
            } catch (Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }

        if (!esMensagens.contemErro()) {
            formulario.setParametro(new ParametroVO(parametro));
        }
        formulario.setEsMensagens(esMensagens);

        return formulario;
    }

    /**
     * Backup settings are shown only when the database is single-client and a non-blank pg_dump
     * path is configured.
     */
    public boolean mostrarConfiguracaoBkp() {
        ConfiguracaoDTO parametros = new ConfiguracaoFactory().lerConfigProperties();
        return SimNao.S.name().equals(parametros.getBaseUnicoCliente()) && parametros.getPgDumpCaminho() != null && !parametros.getPgDumpCaminho().isBlank();
    }

    /**
     * The client is resolved the same way as in buscarTamanhoAnexo. When no record exists the
     * result is false.
     */
    public boolean requerJustificativaUrgencia(UUID idCliente) {
        UsuarioLogado usuarioConexao;
        UUID idClienteParametro = null;

        if (idCliente == null) {
            idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
            usuarioConexao = sessaoJwt;
        } else {
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ParametroDAO parametroDAO = new ParametroDAO(conexao);
            ParametroModel parametro = parametroDAO.buscarParametroPorIdCliente(idClienteParametro);

            if (parametro != null) {
                return parametro.getJustificarUrgencia();
            }
        }

        return false;
    }

    /**
     * Uses the session client only. False is returned both when no record exists and when the flag
     * is unset.
     */
    public boolean tramitaEntreEntidades() {
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);

        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ParametroDAO parametroDAO = new ParametroDAO(conexao);
            ParametroModel parametro = parametroDAO.buscarParametroPorIdCliente(idClienteParametro);

            if (parametro != null && parametro.getTramitaEntreEntidades() != null) {
                return parametro.getTramitaEntreEntidades();
            }
        }

        return false;
    }

    /**
     * Reads the static BackupControlador.fazendoBackup flag three times. Single-client and idle:
     * gerarBkp runs. Not single-client and idle: an error is added. Running: only a warning. The
     * final check reads the flag again, so if it is set during gerarBkp the warning is added after
     * those messages too.
     */
    public EsMensagens gerarBackup() {
        UUID idCliente = sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
        ConfiguracaoDTO parametros = new ConfiguracaoFactory().lerConfigProperties();

        EsMensagens esMensagens = new EsMensagens();
        if (SimNao.S.name().equals(parametros.getBaseUnicoCliente()) && !BackupControlador.fazendoBackup) {
            esMensagens.adicionar(BackupControlador.gerarBkp(idCliente, sessaoJwt, parametros));
        } else if (!BackupControlador.fazendoBackup) {
            esMensagens.adicionarNovoErro("Backup não disponível para o usuário.");
        }
        if (BackupControlador.fazendoBackup) {
            esMensagens.adicionarNovoAviso("Backup em progresso.");
        }
        return esMensagens;
    }

    /**
     * Looks up the parameter by the session's client id directly, not through idClienteTabelas. An
     * empty list comes back unless the database is single-client, a backup path is stored, and
     * that path is a directory with entries.
     */
    public List<String> listarBackup() {
        UUID idCliente = sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
        ConfiguracaoDTO parametros = new ConfiguracaoFactory().lerConfigProperties();

        List<String> retorno = new ArrayList<>();
        if (SimNao.S.name().equals(parametros.getBaseUnicoCliente())) {
            ParametroModel parametro;
            try (Conexao conexao = new Conexao(sessaoJwt)) {
                parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idCliente);
            }

            if (parametro != null && parametro.getLocalBackup() != null && !parametro.getLocalBackup().isBlank()) {
                File folder = new File(parametro.getLocalBackup());
                if(folder.isDirectory()) {
                    File[] files = folder.listFiles();
                    if (files != null && files.length > 0) {
                        // Sorts newest first because f2 is compared to f1. Example: files last
                        // modified at 200 and 100 come out in that order.
                        Arrays.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File f1, File f2) {
                                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                            }
                        });
                        for (int index = 0; index < files.length; index++) {
                            File file = files[index];
                            // Only regular files whose name starts with "backup eProcessos" are
                            // listed; subdirectories and other files are skipped.
                            if(!file.isDirectory() && file.getName().startsWith("backup eProcessos")) {
                                retorno.add(file.getName());
                            }
                        }
                    }
                }
            }
        }
        return retorno;
    }

    /**
     * Returns null when the database is not single-client, when the name is rejected, when no
     * backup path is stored, or when reading fails. A non-null result holds the file bytes and the
     * name as requested.
     */
    public DownloadVO downloadBackup(String nomeArquivo) {
        ConfiguracaoDTO parametros = new ConfiguracaoFactory().lerConfigProperties();

        DownloadVO download = null;
        if (SimNao.S.name().equals(parametros.getBaseUnicoCliente())) {
            UUID idCliente = sessaoJwt.getIdCliente(SistemaIds.TRAMITACAO_PROCESSO);
            ParametroModel parametro;
            try (Conexao conexao = new Conexao(sessaoJwt)) {
                parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idCliente);
            }

            // Aceita apenas nomes de arquivo, sem caminhos, para não sair do diretório de backup
            boolean nomeSeguro = nomeArquivo == null
                    || (!nomeArquivo.contains("/") && !nomeArquivo.contains("\\") && !nomeArquivo.contains(".."));

            if (nomeSeguro && parametro != null && parametro.getLocalBackup() != null && !parametro.getLocalBackup().isBlank()) {
                // The stored path and the name are joined with "/". Files.readAllBytes then loads
                // the whole backup into memory in one call.
                File bkp = new File(parametro.getLocalBackup() + "/" + nomeArquivo);
                try {
                    download = new DownloadVO();
                    download.setAnexo(Files.readAllBytes(bkp.toPath()));
                    download.setNome(nomeArquivo);
                } catch (IOException e) {
                    // A missing or unreadable file only prints the stack trace, so the caller sees
                    // the same null as for the other refusal cases.
                    e.printStackTrace();
                    download = null;
                }
            }
        }
        return download;
    }

    // Atualiza o diretório de arquivos em todos os outros registros de parâmetro
    private void atualizarDiretorioArquivoNasDemaisEntidades(ParametroModel parametroAtual,
                                                             ParametroDAO parametroDAO) {
        // Collects the ids of all parameter records except the one just saved. When that record is
        // the only one, the method ends without writing anything.
        List<UUID> idsParametros = parametroDAO.buscarTodosParametros().stream()
                .map(ParametroModel::getIdParametro)
                .filter(id -> !id.equals(parametroAtual.getIdParametro()))
                .collect(Collectors.toList());

        if (idsParametros == null || idsParametros.size() == 0) return;

        // Each other record is reloaded by id and saved with the saved record's diretorioArquivo,
        // one read and one write per record. All of this uses the caller's DAO and connection, so
        // a failure here also rolls back the caller's save.
        idsParametros.forEach(p -> {
            ParametroModel parametro = parametroDAO.buscarParametroPorIdParametro(p);
            parametro.setDiretorioArquivo(parametroAtual.getDiretorioArquivo());
            parametroDAO.gravar(parametro);
        });

    }

    /**
     * Throws both when no record exists and when the count is null, because Optional.map turns a
     * null result into an empty Optional.
     */
    private Integer buscarQuantidadeMaximaArquivosSimultaneosUpload() {
        Optional<ParametroModel> parametro = Optional.ofNullable(buscarParametro());
        return parametro
                .map(ParametroModel::getQuantidadeArquivosSimultaneosUpload)
                .orElseThrow(() -> new TramitacaoProcessoNotFoundException("Erro ao buscar parâmetro."));
    }

    public Integer buscarPrazoTramitacaoRequerenteExterno(UUID idCliente) {
        // Resolves the PARAMETRO table owner from the given id through getIdClienteTabela, then
        // passes that owner to the lookup of the external requester's deadline in days.
        return buscarDiasPrazoRequerenteExternoTramitar(getIdClienteTabela(idCliente, TabelasCompartilhadas.PARAMETRO));
    }

    @Override
    public UsuarioLogado getUsuarioConexao() {
        return sessaoJwt;
    }
}
