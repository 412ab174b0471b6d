package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.integracao.parametro.ParametroControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.comum.MontarDocumento;
import br.com.seltebex.tramitacaoprocesso.controller.processo.comum.MontarDocumentoAbertura;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.ProcessoAgrupadoTipoFluxoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.TipoFluxoProcessoAgrupadoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoDAO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.ordenacao.Ordenador;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Each public method opens its own Conexao and closes it through try-with-resources, as either the
 * integration user or the session user.
 */
@Component
public class ProcessoControlador {
    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public String buscarTipoProcessoAbertoPorCpfCnpj(UUID chaveAcesso, String cpfCnpj) {
        Gson gson = new Gson();
        List<TipoFluxoProcessoAgrupadoVO> listTipoFluxoProcessoAgrupado = new ArrayList<>();
        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
            ParametroModel parametro = (new ParametroControlador()).retornarParametro(chaveAcesso, conexao);
            // An unrecognised access key yields null, not the JSON text "[]".
            if (parametro == null) {
                return null;
            }

            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            for (Object retorno : processoDAO.buscarTipoProcessoAbertoPorCpfCnpj(cpfCnpj)) {
                Object[] vetor = (Object[]) retorno;
                String idTipoDeProcesso = vetor[0] != null ? vetor[0].toString() : null;
                String descricao = vetor[1] != null ? vetor[1].toString() : null;
                Integer total = vetor[2] != null ? Integer.parseInt(vetor[2].toString()) : null;
                List<ProcessoAgrupadoTipoFluxoVO> listProcessoAgrupadoTipoFluxo = new ArrayList<>();
                // The processes for each type are loaded over the same connection as the outer
                // query.
                listProcessoAgrupadoTipoFluxo = this.buscarProcessoAgrupadoTipoFluxoPorCpfCnpjEIdTipoFluxo(cpfCnpj, idTipoDeProcesso, conexao);
                TipoFluxoProcessoAgrupadoVO tipoFluxoProcessoAgrupado = new TipoFluxoProcessoAgrupadoVO(idTipoDeProcesso, descricao, total, listProcessoAgrupadoTipoFluxo);
                listTipoFluxoProcessoAgrupado.add(tipoFluxoProcessoAgrupado);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gson.toJson(listTipoFluxoProcessoAgrupado);
    }

    public Integer codigoProximaOcorrencia(UUID idCliente, UUID idProcesso) {
        UsuarioLogado usuarioConexao = null;
        Integer codigoOcorrencia = 0;
        // A null idCliente means the call comes from a logged-in session; otherwise the call runs
        // as the integration user.
        if (idCliente == null) {
            usuarioConexao = this.sessaoJwt;
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            // The next occurrence code is the highest existing code plus one, e.g. last code 4
            // gives 5.
            codigoOcorrencia = processoDAO.buscarUltimoCodigoOcorrenciaPorIdProcesso(idProcesso).intValue() + 1;
        }

        return codigoOcorrencia;
    }

    public ModeloDocumentoParaAssinaturaVO gerarDocumentoParaAssinatura(UUID idCliente, ModeloDocumentoParaAssinaturaVO modeloDocumentoParaAssinaturaVO) {
        UsuarioLogado usuarioConexao = null;
        UUID idCliente01 = null;
        String documentoConteudo = null;
        // The same null rule as in codigoProximaOcorrencia picks both the connection user and the
        // client used for the PESSOA table.
        if (idCliente == null) {
            usuarioConexao = this.sessaoJwt;
            idCliente01 = (new ComumControlador()).idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PESSOA);
        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            idCliente01 = (new ComumControlador()).idClienteTabelas(idCliente, TabelasCompartilhadas.PESSOA);
        }

        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            ProcessoModel processo = processoDAO.buscarProcessoPorIdProcesso(modeloDocumentoParaAssinaturaVO.getIdProcesso());
            List<EtapaProcessoModel> etapas = processo.getTipoProcesso().getEtapas();
            // Stages are sorted ascending by "sequencia" so the document builder receives them in
            // flow order.
            etapas = Ordenador.ordenarAsc(etapas, new String[]{"sequencia"});
            ProcessoRequerenteDAO processoRequerenteDAO = new ProcessoRequerenteDAO(conexao);
            ProcessoRequerenteModel requerente = processoRequerenteDAO.buscarProcessoRequerentePrincipalPorIdProcesso(modeloDocumentoParaAssinaturaVO.getIdProcesso());
            ProcessoOcorrenciaVO ocorrenciaVO = new ProcessoOcorrenciaVO();
            ocorrenciaVO.setDataOcorrencia(modeloDocumentoParaAssinaturaVO.getDataOcorrencia());
            ocorrenciaVO.setDataPrevisao(modeloDocumentoParaAssinaturaVO.getDataPrevisaoOcorrencia());
            LocalTramitacaoModel localTramitacao = null;
            LocalTramitacaoVO localTramitacaoVO = null;
            // Without a local id, the occurrence passed to the builder has no local set at all.
            if (modeloDocumentoParaAssinaturaVO.getIdLocalTramitacao() != null) {
                LocalTramitacaoDAO localTramitacaoDAO = new LocalTramitacaoDAO(conexao);
                localTramitacao = localTramitacaoDAO.buscarLocalTramitacaoPorIdLocalTramitacao(modeloDocumentoParaAssinaturaVO.getIdLocalTramitacao());
                localTramitacaoVO = new LocalTramitacaoVO();
                // An empty PessoaModel is the default, so the local always carries a responsible
                // object, even when the local has no person of the responsible type.
                PessoaModel responsavel = new PessoaModel();
                if (localTramitacao.getPessoas() != null) {
                    Iterator iterator = localTramitacao.getPessoas().iterator();

                    // the first person of the responsible type becomes the local's responsible
                    while(iterator.hasNext()) {
                        LocalTramitacaoPessoaModel pessoa = (LocalTramitacaoPessoaModel)iterator.next();
                        if (pessoa.getTipo().getIdTipoPessoaTramitacao() == LocalTramitacaoControlador.RESPONSAVEL) {
                            responsavel = pessoa.getPessoa();
                            break;
                        }
                    }
                }

                localTramitacaoVO.setResponsavel(responsavel);
                ocorrenciaVO.setLocal(localTramitacaoVO);
            }

            // The document is built while the connection is still open.
            documentoConteudo = MontarDocumento.getDocumento(modeloDocumentoParaAssinaturaVO.getDocumento(), processo, requerente, ocorrenciaVO, etapas, this.sessaoJwt, idCliente01);
        }

        modeloDocumentoParaAssinaturaVO.setDocumento(documentoConteudo);
        return modeloDocumentoParaAssinaturaVO;
    }

    public ArquivosComNomesValidosVO validarNomesArquivos(UUID idProcesso, ValidacaoNomesArquivosFormularioVO validacaoNomesArquivosFormularioVO) {
        ArquivosComNomesValidosVO arquivosComNomesValidosVO = new ArquivosComNomesValidosVO();
        EsMensagens esMensagens = new EsMensagens();
        List<String> nomesNovosArquivos = validacaoNomesArquivosFormularioVO.getNomesNovosArquivos();
        List<String> nomesArquivosSelecionados = validacaoNomesArquivosFormularioVO.getNomesArquivosSelecionados();
        List<ProcessoAnexoModel> anexosProcesso = new ArrayList<>();
        HashSet<String> nomesValidos = new HashSet<>();
        // With no selected names, every new name passes this step. In both branches the HashSet
        // collapses duplicate new names into one entry.
        if (!nomesArquivosSelecionados.isEmpty()) {
            for (String nome : nomesNovosArquivos) {
                if (nomesArquivosSelecionados.contains(nome)) {
                    esMensagens.adicionarNovoAviso("Já existe um anexo selecionado com nome: ".concat(nome));
                } else {
                    nomesValidos.add(nome);
                }
            }
        } else {
            // The set is rebuilt from the list instead of being filled in a loop, so nothing from
            // the other branch carries over.
            nomesValidos = new HashSet<>(nomesNovosArquivos);
        }

        if (idProcesso != null) {
            try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
                ProcessoDAO processoDAO = new ProcessoDAO(conexao);
                anexosProcesso = processoDAO.buscarProcessoAnexoPorIdProcesso(idProcesso);
            }
        }

        if (!anexosProcesso.isEmpty()) {
            List<String> listaNomesAnexosExistentes = new ArrayList<>();

            for (ProcessoAnexoModel p : anexosProcesso) {
                // Only the part before the first dot of a stored name is compared, so
                // "relatorio.final.pdf" becomes "relatorio", and a stored name with no dot is
                // compared whole. New names are matched exactly as given.
                listaNomesAnexosExistentes.add(p.getNome().split("\\.")[0]);
            }

            for (String nome : nomesNovosArquivos) {
                if (listaNomesAnexosExistentes.contains(nome)) {
                    esMensagens.adicionarNovoAviso("Já existe no processo um anexo com nome: ".concat(nome));
                    // A name already rejected in the first pass still gets this second warning;
                    // removing it again leaves the set unchanged.
                    nomesValidos.remove(nome);
                }
            }
        }

        List<String> caracteresInvalidos = List.of("/", "\\", "?", ":", "<", ">", "*", "\"", "|");
        // The loop walks a copy because it removes entries from nomesValidos, and removing from a
        // HashSet while iterating over that same set throws ConcurrentModificationException.
        ArrayList<String> listNomes = new ArrayList<>(nomesValidos);

        for (String nome : listNomes) {
            for (String car : caracteresInvalidos) {
                // A name holding several forbidden characters gets one warning per character;
                // repeated remove calls on an already removed name do nothing.
                if (nome.contains(car)) {
                    esMensagens.adicionarNovoAviso(nome.concat(" Contém caracter inválido: ").concat("'").concat(car).concat("'."));
                    nomesValidos.remove(nome);
                }
            }
        }

        arquivosComNomesValidosVO.setNomesValidos(new ArrayList<>(nomesValidos));
        arquivosComNomesValidosVO.setEsMensagens(esMensagens);
        return arquivosComNomesValidosVO;
    }

    public EsMensagens validarLocalOcorrencia(UUID idProcesso) {
        EsMensagens esMensagens = new EsMensagens();
        // Without a user id in the session, no check is made and an empty message list is
        // returned.
        if (this.sessaoJwt.getIdUsuario() == null) {
            return esMensagens;
        } else {
            UUID idCliente = (new ComumControlador()).idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PROCESSO);

            try (Conexao conexao = new Conexao(this.sessaoJwt)) {
                ProcessoDAO processoDAO = new ProcessoDAO(conexao);
                ProcessoOcorrenciaModel ocorrenciaVigente = processoDAO.buscarOcorrenciaVigentePorIdProcesso(idProcesso);
                if (ocorrenciaVigente != null) {
                    // A deleted local gets the same error as a local that belongs to another
                    // client.
                    if (ocorrenciaVigente.localExcluido()) {
                        esMensagens.adicionarNovoErro("O local da ocorrência vigente não pertence à entidade desta sessão.");
                    } else {
                        // A local whose client is null, or a missing local, passes the check.
                        UUID idClienteLocalTramitacao = ocorrenciaVigente.getLocalTramitacao() != null ? ocorrenciaVigente.getLocalTramitacao().getIdCliente() : null;
                        if (idClienteLocalTramitacao != null && !idClienteLocalTramitacao.equals(idCliente)) {
                            esMensagens.adicionarNovoErro("O local da ocorrência vigente não pertence à entidade desta sessão.");
                        }
                    }
                }

                return esMensagens;
            }
        }
    }

    public ArquivosComNomesInvalidosVO validarNomesArquivosSelecionados(UUID idProcesso, ValidacaoNomesArquivosFormularioVO validacaoNomesArquivosFormularioVO) {
        ArquivosComNomesInvalidosVO arquivosComNomesInvalidosVO = new ArquivosComNomesInvalidosVO();
        EsMensagens esMensagens = new EsMensagens();
        List<DocumentoModel> listDocumentos = null;
        // A set is used so that a document flagged by both checks, or by several characters,
        // appears once among the ids, even though each finding adds its own warning.
        HashSet<UUID> idsArquivosInvalidos = new HashSet<>();

        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            DocumentoDAO documentoDAO;
            if (idProcesso != null) {
                documentoDAO = new DocumentoDAO(conexao);
                // The "already in process" query takes the ids as strings, while the character
                // check below passes the UUID list directly.
                listDocumentos = documentoDAO.documentosJaInseridosNoProcessoPorIdProcessoEIdsDocumento(idProcesso, validacaoNomesArquivosFormularioVO.getIdsArquivosSelecionados().stream().map((id) -> {
                    return id.toString();
                }).collect(Collectors.toList()));
                if (listDocumentos != null && !listDocumentos.isEmpty()) {
                    for (DocumentoModel documento : listDocumentos) {
                        idsArquivosInvalidos.add(documento.getIdDocumento());
                        esMensagens.adicionarNovoAviso("Já existe um anexo selecionado com nome: ".concat(documento.getNome()));
                    }
                }
            }

            // The forbidden-character check runs whether or not a process id was given.
            documentoDAO = new DocumentoDAO(conexao);
            listDocumentos = documentoDAO.buscarDocumentoPorListaIdDocumento(validacaoNomesArquivosFormularioVO.getIdsArquivosSelecionados());
            if (listDocumentos != null && !listDocumentos.isEmpty()) {
                List<String> caracteresInvalidos = List.of("/", "\\", "?", ":", "<", ">", "*", "\"", "|");

                for (DocumentoModel documento : listDocumentos) {
                    for (String caractere : caracteresInvalidos) {
                        if (documento.getNome().contains(caractere)) {
                            idsArquivosInvalidos.add(documento.getIdDocumento());
                            esMensagens.adicionarNovoAviso(documento.getNome().concat(" Contém caracter inválido: ").concat("'").concat(caractere).concat("'."));
                        }
                    }
                }
            }
        }

        arquivosComNomesInvalidosVO.setIdsArquivos(new ArrayList<>(idsArquivosInvalidos));
        arquivosComNomesInvalidosVO.setEsMensagens(esMensagens);
        return arquivosComNomesInvalidosVO;
    }

    /**
     * The given idCliente is used as is, and a null cpfCnpj is passed through unchanged, with no
     * fallback to the session CPF.
     */
    public UUID retornaIdPessoaDonaDoAnexoAcessoExterno(String cpfCnpj, UUID idCliente) {
        PessoaScpModel pessoaScp = null;

        // The SCP person lookup and the client-scoped person lookup each use their own connection,
        // and the first is closed before the second opens.
        try (Conexao conexao = new Conexao(this.sessaoJwt, true)) {
            ComumControlador comumControlador = new ComumControlador();
            pessoaScp = comumControlador.getPessoaScpPorCpf(cpfCnpj, conexao);
        }

        if (pessoaScp != null) {
            PessoaModel pessoa = null;

            try (Conexao conexao = new Conexao(this.sessaoJwt)) {
                PessoaDAO pessoaDAO = new PessoaDAO(conexao);
                pessoa = pessoaDAO.buscarPessoaPorIdClienteECodPessoa(idCliente, pessoaScp.getCodPessoa());
            }

            if (pessoa != null) {
                return pessoa.getIdPessoa();
            }

            return null;
        }

        return null;
    }

    public ModeloDocumentoParaAssinaturaVO gerarDocumentoParaAssinaturaNaAbertura(ModeloDocumentoParaAssinaturaVO modeloDocumentoVO) {
        UUID idCliente = (new ComumControlador()).idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PESSOA);
        String documentoConteudo = MontarDocumentoAbertura.getDocumentoParaAbertura(modeloDocumentoVO.getDocumento(), this.sessaoJwt, idCliente);
        modeloDocumentoVO.setDocumento(documentoConteudo);
        return modeloDocumentoVO;
    }

    public UUID retornaIdPessoaDonaDoAnexo(String cpfCnpj, UUID idCliente) {
        PessoaScpModel pessoaScp = null;
        UUID idCliente01 = (new ComumControlador()).idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.PESSOA);

        try (Conexao conexao = new Conexao(this.sessaoJwt, true)) {
            ComumControlador comumControlador = new ComumControlador();
            // With no CPF/CNPJ given, the person is looked up by the session user's CPF.
            if (cpfCnpj == null) {
                pessoaScp = comumControlador.getPessoaScpPorCpf(this.sessaoJwt.getCpf(), conexao);
            } else {
                pessoaScp = comumControlador.getPessoaScpPorCpf(cpfCnpj, conexao);
            }
        }

        try (Conexao conexao = new Conexao(this.sessaoJwt)) {
            // Returning here still closes the second connection, because the return sits inside
            // try-with-resources.
            if (pessoaScp == null) {
                return null;
            }

            PessoaDAO pessoaDAO = new PessoaDAO(conexao);
            PessoaModel pessoa = null;
            // The client resolved from the session for the PESSOA table wins; the idCliente
            // argument is used only when that lookup returns null.
            if (idCliente01 == null) {
                pessoa = pessoaDAO.buscarPessoaPorIdClienteECodPessoa(idCliente, pessoaScp.getCodPessoa());
            } else {
                pessoa = pessoaDAO.buscarPessoaPorIdClienteECodPessoa(idCliente01, pessoaScp.getCodPessoa());
            }

            if (pessoa != null) {
                return pessoa.getIdPessoa();
            }

            return null;
        }
    }

}
