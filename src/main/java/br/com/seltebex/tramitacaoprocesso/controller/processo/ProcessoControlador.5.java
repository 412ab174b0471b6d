package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.PessoaContabilidadeWebControlador;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaDAO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailDAO;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.integracao.web.VerificaIntegracaoContabilidadeWeb;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.OperadorModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaFisicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaJuridicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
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
import br.com.seltebex.utils.tratamento.TrataData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * Updates process occurrences together with their attachments, requester data and notification
 * e-mail.
 */
@Component
public class ProcessoControlador {

    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public EsMensagens atualizar(UUID idProcessoOcorrencia, OcorrenciaProcessoVO ocorrenciaVo, UUID idCliente) {
        EsMensagens esMensagens = new EsMensagens();
        UsuarioLogado usuarioConexao = null;
        UUID idClienteProcesso = null;
        UUID idClienteParametro = null;
        UUID idClientePessoa = null;
        Integer codEntidade = null;
        // A null idCliente means the call comes from a logged-in session, and the session JWT
        // supplies the connection user, the shared-table client ids and the entity code. Otherwise
        // the call runs as the fixed integration user, and the entity code comes from the request.
        if (idCliente == null) {
            usuarioConexao = sessaoJwt;
            idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
            idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
            idClientePessoa = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PESSOA);
            codEntidade = sessaoJwt.getIdClienteNoSca(SistemaIds.TRAMITACAO_PROCESSO);

        } else {
            usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
            idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
            idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
            idClientePessoa = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PESSOA);
            codEntidade = ocorrenciaVo.getCodEntidade();
        }
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            PessoaDAO pessoaDao = new PessoaDAO(conexao);

            ProcessoOcorrenciaModel ocorrencia = processoDao.buscarProcessoOcorrenciaPorIdProcessoOcorrencia(idProcessoOcorrencia);
            ocorrenciaVo.setIdProcessoOcorrencia(idProcessoOcorrencia);
            ProcessoModel processo = processoDao.buscarProcessoPorIdProcesso(ocorrencia.getProcesso().getIdProcesso());
            // The process must belong to the client resolved for the process table. A process
            // owned by another client gets the same "not found" reply as a missing one.
            if (processo == null
                    || !processo.getIdCliente().equals(idClienteProcesso)) {
                esMensagens.adicionarNovoErro("Processo não encontrado.");
                return esMensagens;
            }

            ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao)
                    .buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
            BrasaoModel brasao = new BrasaoDAO(conexao).buscarBrasaoPorIdCliente(idClienteProcesso);
            ArtigoDecretoAssinaturaModel decretoVigente = new ArtigoDecretoAssinaturaDAO(conexao).buscarArtigoDecretoAssinaturaVigente(processo.getIdCliente());

            esMensagens = validaApensamentoProcesso(ocorrenciaVo.getSituacao(), processo, idClienteProcesso, processoDao);
            if(esMensagens.contemErro()){
                return esMensagens;
            }
            
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);

            // Attachments need a file directory configured in the parameters. The check runs
            // before the form is applied and before any write.
            if(ocorrenciaVo.getAnexos() != null && ocorrenciaVo.getAnexos().size() > 0 &&
                    (parametro == null || parametro.getDiretorioArquivo() == null )){
                esMensagens.adicionarNovoErro("Diretório de arquivos não cadastrado em parâmetros.");
                return esMensagens;
            }

            // The form values are copied onto the loaded occurrence. Then the process reloaded
            // above replaces whatever process the occurrence carried.
            ocorrencia = ocorrenciaVo.popularProcessoOcorrenciaModellAtravesDoFormulario(ocorrencia);
            ocorrencia.setProcesso(processo);

            esMensagens.adicionar(validarProcesso(ocorrenciaVo, processo.getTipoProcesso(), ocorrencia.getEtapaProcessoOrigem(), parametro, idCliente, decretoVigente, null));
            if(esMensagens.contemErro()){
                return esMensagens;
            }

                PessoaModel pessoa = pessoaDao.buscarPessoaPorIdClienteECodPessoa(idClientePessoa, ocorrenciaVo.getCodigoAutor());
                ocorrencia.setAutor(pessoa);

                // An occurrence marked as secret flags the whole process as partially secret.
                // Nothing here ever clears that flag.
                if(ocorrencia.getSigilo() != null && ocorrencia.getSigilo()){
                    processo.setSigiloParcial(Boolean.TRUE);
                }

                // The transaction starts only after every validation has passed, so the early
                // returns above never leave partial writes behind.
                conexao.beginTransaction();
                try {

                    // The occurrence is saved before the process. Both variables take the
                    // instances returned by gravar, and the later steps use those.
                    ocorrencia = processoDao.gravar(ocorrencia);
                    processo = processoDao.gravar(processo);

                    if (ocorrenciaVo.getAnexosExcluidos() != null && !ocorrenciaVo.getAnexosExcluidos().isEmpty()) {
                        excluirAnexos(ocorrenciaVo.getAnexosExcluidos(), processoDao);
                    }
                    String urlConsultaAnexoAssinado = new AnexoControlador().obterLinkConsultaAnexoAssinado(idClienteParametro);
                    gravarAnexos(processo, requerentePrincipal, ocorrencia.getEtapaProcessoOrigem(), ocorrencia, parametro, brasao, ocorrenciaVo, conexao, urlConsultaAnexoAssinado);

                    ConfiguracaoEmailModel configEmail = new ConfiguracaoEmailDAO(conexao).buscarPorIdCliente(idClienteParametro);

                    // E-mail is sent only when the client has an e-mail configuration and its
                    // process-table client id is not this fixed UUID. It is sent before the
                    // commit, so an exception while sending rolls back every write made above.
                    if (configEmail != null && !idClienteProcesso.equals(UUID.fromString("c12e0cd4-a433-4c0d-b2bf-655a931b2f06"))) {
                        ProcessoEmailVO processoEmailVO = new ProcessoEmailVO(parametro, processo, ocorrencia, configEmail, requerentePrincipal, ocorrenciaVo.getUrl(), codEntidade, null, false, null);
                        new ProcessoEmailControlador(usuarioConexao).envioEmail(processoEmailVO);
                    }

                    if (!esMensagens.contemErro()) {
                        conexao.commitTransaction();
                        esMensagens.adicionarNovoSucessoInsercao();
                    } else {
                        conexao.rollbackTransaction();
                    }
                } catch (Exception e) {
                    conexao.rollbackTransaction();
                    e.printStackTrace();
                    esMensagens.adicionarNovoErro("Ocorreu um erro inesperado");
                }

        }
        return esMensagens;
    }

    /**
     * Creates or updates the person behind a requester, matched by CPF or CNPJ. The operator comes
     * from the logged-in user's CPF. Returns false when that user has no person record, when the
     * person type is neither FISICA nor JURIDICA, or when the local save fails.
     */
    private Boolean atualizarPessoa(ProcessoRequerenteModel processo) {
        Boolean sucesso = false;
        try (Conexao conexao = new Conexao(sessaoJwt, true)) {
            PessoaScpModel pessoa = null;
            PessoaDAO pessoaDao = new PessoaDAO(conexao);
            PessoaFisicaModel pessoaFisicaLogada = pessoaDao.buscarPessoaFisicaPeloCpf(sessaoJwt.getCpf());
            if (pessoaFisicaLogada != null) {
                OperadorModel operador = pessoaDao.buscarOperadorPeloCodPessoa(pessoaFisicaLogada.getCodPessoa());
                Timestamp dataAtual = TrataData.getAgoraTimestamp();
                if (TipoPessoa.FISICA.equals(processo.getTipoPessoa())) {
                    PessoaFisicaModel pessoaFisica = pessoaDao.buscarPessoaFisicaPeloCpf(processo.getCpfCnpj());
                    if (pessoaFisica == null) {
                        pessoaFisica = new PessoaFisicaModel();
                        pessoaFisica.setCpf(processo.getCpfCnpj());
                        // A newly created individual starts with sex and CNH model set to 0.
                        pessoaFisica.setTpSexo(0);
                        pessoaFisica.setTpModeloCnh(0);
                    }
                    pessoaFisica.setDataNascimento(processo.getDataNascimento());
                    pessoaFisica.setRg(processo.getRg());

                    if (pessoaFisica.getCodPessoa() != null) {
                        pessoa = pessoaDao.buscarPessoaScpPorCodPessoa(pessoaFisica.getCodPessoa());
                    }
                    // Creator and creation date are set only when the shared person record is new.
                    // Updater and update date are refreshed on every call.
                    if (pessoa == null) {
                        pessoa = new PessoaScpModel();
                        if (operador != null) {
                            pessoa.setOperadorCriador(operador.getIdOperador());
                        }
                        pessoa.setDataCriacao(dataAtual);
                        pessoa.setIsUsuarioNfsE("0");
                    }
                    pessoa.setBairro(processo.getBairro());
                    pessoa.setCelular(processo.getCelular());
                    pessoa.setCep(processo.getCep());
                    pessoa.setCidade(processo.getCidade().getNomeMunicipio());
                    pessoa.setComplemento(processo.getComplemento());
                    pessoa.setEmail(processo.getEmail());
                    pessoa.setEndereco(processo.getEndereco());
                    pessoa.setNome(processo.getNome());
                    pessoa.setNumero(processo.getNumero());
                    pessoa.setTelefone(processo.getTelefone());
                    pessoa.setUf(processo.getUf());
                    pessoa.setTipoPessoa(TipoPessoa.FISICA);

                    if (operador != null) {
                        pessoa.setOperadorAtualizador(operador.getIdOperador());
                    }
                    pessoa.setDataAtualizacao(dataAtual);

                    // When the contabilidade web integration is active, the person is sent there
                    // instead of being written locally. In that case it counts as success once the
                    // send returns.
                    if (new VerificaIntegracaoContabilidadeWeb(conexao).isIntegrado()) {
                        pessoa.setPessoaFisica(pessoaFisica);
                        new PessoaContabilidadeWebControlador(sessaoJwt).enviarPessoaContabilidade(pessoa, new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO), conexao);
                        sucesso = true;
                    } else {
                        conexao.beginTransaction();
                        try {
                            if (pessoa.getCodPessoa() == null) {
                                // The new person code is the last stored code plus one; for
                                // example, 41 becomes 42. Its check digit is derived from that
                                // code's decimal text.
                                Integer codPessoa = pessoaDao.buscarUltimoCodPessoa();
                                codPessoa++;
                                pessoa.setCodPessoa(codPessoa);
                                pessoa.setDigito(this.getDigit(codPessoa.toString()));
                            }
                            // The shared person is saved first so that its code can be copied onto
                            // a new individual record.
                            pessoa = pessoaDao.gravar(pessoa);

                            if (pessoaFisica.getCodPessoa() == null) {
                                pessoaFisica.setCodPessoa(pessoa.getCodPessoa());
                            }
                            pessoaFisica = pessoaDao.gravar(pessoaFisica);
                            conexao.commitTransaction();
                            sucesso = true;
                        } catch (Exception e) {
                            conexao.rollbackTransaction();
                        }
                    }
                } else if (TipoPessoa.JURIDICA.equals(processo.getTipoPessoa())) {
                    PessoaJuridicaModel pessoaJuridica = pessoaDao.buscarPessoaJuridicaPeloCnpj(processo.getCpfCnpj());
                    if (pessoaJuridica == null) {
                        pessoaJuridica = new PessoaJuridicaModel();
                        pessoaJuridica.setCnpj(processo.getCpfCnpj());
                    }
                    pessoaJuridica.setInscricaoEstadual(processo.getInscricaoEstadual());
                    pessoaJuridica.setInscricaoMunicipal(processo.getInscricaoMunicipal());
                    pessoaJuridica.setNomeFantasia(processo.getNomeFantasia());

                    if (pessoaJuridica.getCodPessoa() != null) {
                        pessoa = pessoaDao.buscarPessoaScpPorCodPessoa(pessoaJuridica.getCodPessoa());
                    }

                    if (pessoa == null) {
                        pessoa = new PessoaScpModel();
                        if (operador != null) {
                            pessoa.setOperadorCriador(operador.getIdOperador());
                        }
                        pessoa.setDataCriacao(dataAtual);
                        pessoa.setIsUsuarioNfsE("0");
                    }

                    pessoa.setBairro(processo.getBairro());
                    pessoa.setCelular(processo.getCelular());
                    pessoa.setCep(processo.getCep());
                    pessoa.setCidade(processo.getCidade().getNomeMunicipio());
                    pessoa.setComplemento(processo.getComplemento());
                    pessoa.setEmail(processo.getEmail());
                    pessoa.setEndereco(processo.getEndereco());
                    pessoa.setNome(processo.getNome());
                    pessoa.setNumero(processo.getNumero());
                    pessoa.setTelefone(processo.getTelefone());
                    pessoa.setUf(processo.getUf());
                    pessoa.setTipoPessoa(TipoPessoa.JURIDICA);
                    pessoa.setEnderecoWeb(processo.getSite());
                    if (operador != null) {
                        pessoa.setOperadorAtualizador(operador.getIdOperador());
                    }
                    pessoa.setDataAtualizacao(dataAtual);

                    if (new VerificaIntegracaoContabilidadeWeb(conexao).isIntegrado()) {
                        pessoa.setPessoaJuridica(pessoaJuridica);
                        new PessoaContabilidadeWebControlador(sessaoJwt).enviarPessoaContabilidade(pessoa, new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO), conexao);
                        sucesso = true;
                    } else {
                        conexao.beginTransaction();
                        try {
                            if (pessoa.getCodPessoa() == null) {
                                Integer codPessoa = pessoaDao.buscarUltimoCodPessoa();
                                codPessoa++;
                                pessoa.setCodPessoa(codPessoa);
                                pessoa.setDigito(this.getDigit(codPessoa.toString()));
                            }
                            pessoa = pessoaDao.gravar(pessoa);

                            // A new company record takes the code of the shared person saved just
                            // above.
                            if (pessoaJuridica.getCodPessoa() == null) {
                                pessoaJuridica.setCodPessoa(pessoa.getCodPessoa());
                            }
                            pessoaJuridica = pessoaDao.gravar(pessoaJuridica);
                            conexao.commitTransaction();
                            sucesso = true;
                        } catch (Exception e) {
                            conexao.rollbackTransaction();
                        }
                    }
                }
            }
        }
        return sucesso;
    }

    /**
     * Saves the occurrence's attachments, assigns each one its owner, and returns only the
     * attachments that were sent for signing.
     */
    private List<ProcessoAnexoModel> gravarAnexos(ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal, EtapaProcessoModel etapa, ProcessoOcorrenciaModel ocorrencia, ParametroModel parametro, BrasaoModel brasao, OcorrenciaProcessoVO ocorrenciaVo, Conexao conexao, String urlConsultaAnexoAssinado) {
        ProcessoDAO processoDao = new ProcessoDAO(conexao);
        Integer codigoAnexoAtual = determinarCodigoAnexo(processoDao, processo, ocorrencia, ocorrenciaVo);
        // Attachments are numbered one after another from the last existing code. For example, if
        // the last code is 7, three attachments get 8, 9 and 10. A number is used up for each
        // attachment, whether it is new or already existing.
        Integer codigoProximoAnexo = codigoAnexoAtual + 1;
        List<ProcessoAnexoModel> anexosParaAssinatura = new ArrayList<>();

        if (ocorrenciaVo.getAnexos() != null && !ocorrenciaVo.getAnexos().isEmpty()) {
            for (AnexoOcorrenciaVO anexoVo : ocorrenciaVo.getAnexos()) {
                ProcessoAnexoModel anexo = processarAnexo(processoDao, anexoVo, codigoProximoAnexo, processo, ocorrencia, parametro, conexao);
                codigoProximoAnexo++;
                UUID idPessoaDonaAnexo = null;
                if (requerentePrincipal != null && requerentePrincipal.getCpfCnpj() != null) {
                    // When the logged-in user is the principal requester, the owner is looked up
                    // through the internal path. Any other caller goes through the external-access
                    // lookup. The owner is set only when the lookup finds one.
                    if (sessaoJwt.getCpf() != null && sessaoJwt.getCpf().equals(requerentePrincipal.getCpfCnpj())) {
                        idPessoaDonaAnexo = this.retornaIdPessoaDonaDoAnexo(requerentePrincipal.getCpfCnpj(), processo.getIdCliente());
                        if (idPessoaDonaAnexo != null) {
                            anexo.setIdPessoaAnexo(idPessoaDonaAnexo);
                        }
                    } else {
                        idPessoaDonaAnexo = this.retornaIdPessoaDonaDoAnexoAcessoExterno(requerentePrincipal.getCpfCnpj(), processo.getIdCliente());
                        if(idPessoaDonaAnexo != null) {
                            anexo.setIdPessoaAnexo(idPessoaDonaAnexo);
                        }
                    }
                }
                // Goes to signing when the stage allows it and signing was requested, or when the stage requires it
                if (anexoVo.getAssinar() != null && anexoVo.getAssinar()) {
                    if ((etapa.getPermiteAssinatura().equals(SimNao.S) && ocorrenciaVo.getAssinar()) || etapa.getObrigaAssinatura().equals(SimNao.S)) {
                        anexosParaAssinatura.add(this.processarAssinatura(processoDao, anexo, ocorrencia, processo, requerentePrincipal, brasao, urlConsultaAnexoAssinado, parametro, conexao, ocorrenciaVo, anexoVo));
                    }
                }
            }
        }
        return anexosParaAssinatura;
    }

    private Integer determinarCodigoAnexo(ProcessoDAO processoDao, ProcessoModel processo,
                                          ProcessoOcorrenciaModel ocorrencia, OcorrenciaProcessoVO ocorrenciaVo) {
        // atualizar always sets the occurrence id before this point. On that path the base is the
        // last attachment code of the previous occurrence that is not an extra occurrence. With no
        // id, the base is the last attachment code across the whole process.
        if (ocorrenciaVo.getIdProcessoOcorrencia() != null) {
            Integer codUltimaOcorrenciaAntesEdicao = processoDao.buscarProcessoOcorrenciaAnteriorProIdProcessoECodigoDiferenteDeOcorrenciaExtra(processo.getIdProcesso(), ocorrencia.getCodigo()).getCodigo();
            return processoDao.buscarUltimoCodigoAnexoPorIdProcessoECodOcorrencia(processo.getIdProcesso(), codUltimaOcorrenciaAntesEdicao);
        }
        return processoDao.buscarUltimoCodigoAnexoPorIdProcesso(processo.getIdProcesso());
    }

    private ProcessoAnexoModel processarAnexo(
            ProcessoDAO processoDao,
            AnexoOcorrenciaVO anexoVo,
            Integer codigoAnexo,
            ProcessoModel processo,
            ProcessoOcorrenciaModel ocorrencia,
            ParametroModel parametro,
            Conexao conexao) {
        ProcessoAnexoModel anexo;
        // An attachment without an id is created. One with an id is updated, and both paths
        // receive the next code in sequence.
        if (anexoVo.getId() == null) {
            anexo = criarNovoAnexo(processoDao, anexoVo, codigoAnexo, processo, ocorrencia, parametro, conexao);
        } else {
            anexo = atualizarAnexoExistente(processoDao, anexoVo, codigoAnexo, processo, ocorrencia, parametro);
        }
        return anexo;
    }

}
